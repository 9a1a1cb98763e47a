/*
 * Walks level 1 until a random battle starts. The test checks that the monster is one of that
 * level's ids, then escapes with 逃跑 and returns to the map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class RandomBattleTest {
    @Test
    public void walkingOnLevelOneMeetsOneOfItsMonstersAndEscapeEndsTheBattle() {
        toLevelOne();
        BattleScreen battle = encounter();
        assertEquals(BattleScreen.stateCommand, battle.state);
        // Ids 0 to 4 are the monsters listed for level 1 in levelMonsters.
        assertTrue(battle.monsterId >= 0 && battle.monsterId <= 4);
        press(LEFT); // the command bar wraps round to 逃跑
        waitFor("逃跑", () -> battle.menuCursor == 3);
        press(FIRE);
        waitForResult(battle);
        assertEquals("逃离成功", battle.messages[0]);
        press(FIRE);
        waitFor("the map", () -> GameScreen.state == 0);
    }
}
