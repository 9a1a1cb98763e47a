/*
 * Opens the in-game menu with SOFT_LEFT twice. The first time, 返回游戏 resumes with position and gold
 * untouched. The second time, 重新开始, once confirmed, reloads a new game at the start with 50 gold.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class ResumeRestartTest {
    @Test
    public void theGameMenuResumesOrRestarts() {
        newGame();
        walk(UP, 2); // to (8, 7)
        GameScreen.gold = 7;
        // SOFT_LEFT in free play switches to the title menu with inGame set, so the game menu's
        // items are shown.
        press(SOFT_LEFT);
        assertEquals(1, GameScreen.state);
        assertTrue(TitleMenu.inGame);
        press(FIRE); // 返回游戏
        waitFor("the map", () -> GameScreen.state == 0);
        assertEquals(8, GameScreen.mapX);
        assertEquals(7, GameScreen.mapY);
        assertEquals(7, GameScreen.gold);

        press(SOFT_LEFT);
        choose(1); // 重新开始
        press(FIRE);
        waitFor("the confirmation", () -> TitleMenu.state == 2);
        press(FIRE);
        waitFor("loading", () -> GameScreen.state == 5);
        waitFor("the map", () -> GameScreen.state == 0);
        // Back at the start row and the starting 50 gold, so the gold of 7 set earlier is gone.
        assertEquals(8, GameScreen.mapY);
        assertEquals(50, GameScreen.gold);
    }
}
