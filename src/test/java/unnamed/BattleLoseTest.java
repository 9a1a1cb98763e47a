/*
 * Loses a battle on purpose. The monster gets 999 HP, and the hero 1 HP and no defence, so the
 * monster's answer to one attack ends the fight. The test then checks the result message, the
 * death screen (title menu state 8) and the return to a main menu that is no longer in game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class BattleLoseTest {
    @Test
    public void losingShowsTheDeathScreenThenTheMainMenu() {
        toLevelOne();
        BattleScreen battle = encounter();
        battle.monsterStats[0] = 999;
        battle.playerStats[0] = 1;
        battle.playerStats[6] = 0;
        press(FIRE);
        waitForResult(battle);
        assertEquals("战斗失败", battle.messages[0]);
        press(FIRE);
        waitFor("你挂了", () -> GameScreen.state == 1 && TitleMenu.state == 8);
        press(FIRE);
        waitFor("the main menu", () -> TitleMenu.state == 0);
        assertFalse(TitleMenu.inGame);
    }
}
