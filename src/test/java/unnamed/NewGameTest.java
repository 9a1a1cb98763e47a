/*
 * Starts a new game from the main menu and checks where it begins: level 0 at (8, 8) with 50 gold,
 * two each of items 20 and 22, and the given value at tileIndices[12][3].
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameStartsOnLevelZeroAtMarkThree() {
        GameDriver.newGame();
        assertEquals(0, GameScreen.levelIndex);
        assertEquals(8, GameScreen.mapX);
        assertEquals(8, GameScreen.mapY);
        assertEquals("青石村", GameScreen.gameData.levelNames[GameScreen.levelIndex]);
        assertEquals(50, GameScreen.gold);
        assertEquals(2, GameScreen.menu.counts[20]);
        assertEquals(2, GameScreen.menu.counts[22]);
        assertEquals(8 * 20 + 8, MapView.tileIndices[12][3]);
    }
}
