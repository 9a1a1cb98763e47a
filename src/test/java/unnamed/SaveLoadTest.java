/*
 * Plays the save and load path through the menus. Loading with nothing saved shows 无存档, and the
 * test returns to the main menu. It then starts a game, moves, sets gold to 77 and saves. After
 * moving on and changing gold, it loads and checks that the saved place and gold are back. The
 * record store is the in-memory one given to the emulator by GameDriver.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class SaveLoadTest {
    /**
     * Save and load both ask for confirmation (title menu state 2). A second FIRE accepts it.
     */
    private static void confirm() {
        press(FIRE);
        waitFor("the confirmation", () -> TitleMenu.state == 2);
        press(FIRE);
    }

    @Test
    public void aSavedGameComesBackWhereItWas() {
        toMainMenu();
        choose(1); // 载入, with nothing saved
        confirm();
        waitFor("无存档", () -> "无存档".equals(game.message));
        // After the 无存档 message, item 1 is 返回.
        choose(1); // 返回
        press(FIRE);
        waitFor("the main menu", () -> TitleMenu.state == 0);
        press(FIRE); // 开始游戏
        waitFor("the map", () -> GameScreen.state == 0 && GameScreen.levelIndex == 0);
        ticks(2);

        walk(UP, 2); // to (8, 7)
        GameScreen.gold = 77;
        press(SOFT_LEFT);
        choose(2); // 保存
        confirm();
        waitFor("the game menu", () -> TitleMenu.state == 0);
        press(FIRE); // 返回游戏
        waitFor("the map", () -> GameScreen.state == 0);
        // Position and gold are changed after the save, so the checks below can only pass if the
        // load restores (8, 7) and 77.
        walk(UP, 1);
        GameScreen.gold = 5;

        press(SOFT_LEFT);
        choose(3); // 载入
        confirm();
        waitFor("loading", () -> GameScreen.state == 5);
        waitFor("the map", () -> GameScreen.state == 0);
        assertEquals(8, GameScreen.mapX);
        assertEquals(7, GameScreen.mapY);
        assertEquals(77, GameScreen.gold);
    }
}
