package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class WalkTest {
    private static void at(int row, int col) {
        assertEquals(row, GameScreen.mapX);
        assertEquals(col, GameScreen.mapY);
    }

    @Test
    public void aNewDirectionTurnsThenStepsAndObstaclesStopTheStep() {
        newGame();
        // The first tap in a new direction only turns, so the position stays (8, 8).
        tap(UP);
        assertEquals(1, game.moveDir);
        at(8, 8);
        tap(UP);
        at(8, 7);
        // the map view follows: the player's cell is drawn where the player stands
        assertEquals(8 * 20 + 7, MapView.tileIndices[12][3]);
        walk(DOWN, 3); // turn, step back to the start, then the rock at (8, 9)
        at(8, 8);
        // Missing floor blocks the step like the rock does.
        walk(RIGHT, 2); // no floor at (9, 8)
        at(8, 8);
        walk(LEFT, 10); // turn, eight steps to row 0, then the edge
        at(0, 8);
    }
}
