/*
 * Walks level 1 onto the boss's mark and presses FIRE through its dialog until the battle opens
 * with monster 6. The test then checks that choosing 逃跑 there does nothing: both the battle state
 * and the game state stay put.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class BossBattleTest {
    @Test
    public void theQuestsBossBattleCannotBeEscaped() {
        toLevelOne();
        walk(RIGHT, 4); // to (4, 10), before the guard
        walk(DOWN, 2);
        walk(RIGHT, 7);
        walk(UP, 2); // onto the boss's mark at (10, 10)
        waitFor("the boss's dialog", () -> GameScreen.dialogOpen);
        // The dialog has more than one line, so FIRE is pressed until the game switches to the
        // battle state.
        while (GameScreen.state != 3) {
            press(FIRE);
            frames(3);
        }
        BattleScreen battle = game.battleUi;
        assertEquals(6, battle.monsterId);
        assertFalse(battle.canEscape);
        press(LEFT);
        waitFor("逃跑", () -> battle.menuCursor == 3);
        press(FIRE);
        // canEscape is false, so the command is refused and the command bar stays open.
        frames(6);
        assertEquals(BattleScreen.stateCommand, battle.state);
        assertEquals(3, GameScreen.state);
    }
}
