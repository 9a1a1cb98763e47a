/*
 * Hides the canvas during free play. This should switch to the title menu's pause state (6), and
 * FIRE should resume on the same map cell, (8, 7).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class PauseTest {
    @Test
    public void hiddenDuringFreePlayTheGamePausesUntilFire() {
        newGame();
        walk(UP, 2);
        game.hideNotify();
        assertEquals(1, GameScreen.state);
        assertEquals(6, TitleMenu.state);
        press(FIRE);
        waitFor("the map", () -> GameScreen.state == 0);
        assertEquals(8, GameScreen.mapX);
        assertEquals(7, GameScreen.mapY);
    }
}
