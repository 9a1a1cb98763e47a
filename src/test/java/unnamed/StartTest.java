/*
 * Runs the splash through to the title menu and checks that the game's shared data, map view, menu
 * and battle interface exist by then and that the menu takes input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashRunsToTheMainMenuWithTheGameBuilt() {
        GameScreen game = GameDriver.toMainMenu();
        assertEquals(1, GameScreen.state);
        assertEquals(0, TitleMenu.state);
        assertNotNull(GameScreen.gameData);
        assertNotNull(GameScreen.mapView);
        assertNotNull(GameScreen.menu);
        assertNotNull(game.battleUi);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.waitFor("the cursor on 载  入", () -> game.titleScreen.selectedIndex == 1);
    }
}
