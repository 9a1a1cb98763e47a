/*
 * Opens the chest on level 0, walks to the exit mark and goes through it to level 1, then back. It
 * checks the arrival points on both levels and that the opened chest's event stays cleared after
 * level 0 is loaded again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class LevelChangeTest {
    @Test
    public void theExitLeadsToLevelOneAndBackWithTheOpenedChestStillGone() {
        newGame();
        walk(UP, 6); // to (8, 3)
        press(LEFT); // the chest at (7, 3)
        waitFor("the chest's quest", () -> GameScreen.questMgr.isDone(2) && !GameScreen.playerLocked);
        assertEquals(1, GameScreen.menu.counts[0]);
        // The chest's quest clears its cell in the event layer. This 0 is what the return trip
        // checks again.
        assertEquals(0, MapView.eventLayer[7][3]);
        walk(LEFT, 8); // through the chest's place to row 0
        walk(DOWN, 12); // to the exit mark at (0, 14)
        assertEquals(0, GameScreen.mapX);
        assertEquals(14, GameScreen.mapY);
        press(LEFT);
        waitFor("level 1", () -> GameScreen.levelIndex == 1 && GameScreen.state == 0 && !GameScreen.playerLocked);
        // Level 1 is entered at (1, 10), not at the mark stepped off on level 0.
        assertEquals(1, GameScreen.mapX);
        assertEquals(10, GameScreen.mapY);
        assertEquals("幽暗森林", GameScreen.gameData.levelNames[GameScreen.levelIndex]);

        walk(LEFT, 2);
        // Two steps left, then LEFT against the edge, leads back to level 0, arriving at (1, 14)
        // beside the exit mark at (0, 14).
        press(LEFT);
        waitFor("level 0", () -> GameScreen.levelIndex == 0 && GameScreen.state == 0 && !GameScreen.playerLocked);
        assertEquals(1, GameScreen.mapX);
        assertEquals(14, GameScreen.mapY);
        assertEquals(0, MapView.eventLayer[7][3]);
        assertEquals(1, MapView.eventLayer[7][5]); // the elder, whose quest is not done, stays
    }
}
