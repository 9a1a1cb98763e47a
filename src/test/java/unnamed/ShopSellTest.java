/*
 * Walks a new game to the buyer and checks that selling the first listed item pays a quarter of
 * its price.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class ShopSellTest {
    @Test
    public void theBuyerPaysAQuarterOfThePrice() {
        newGame();
        // Six presses are a turn and five steps, from (8, 8) to (8, 3).
        walk(UP, 6); // to (8, 3)
        walk(RIGHT, 2); // to (9, 3)
        press(RIGHT); // the buyer at (10, 3)
        waitFor("the shop", () -> GameScreen.state == 6);
        assertArrayEquals(new int[] { 20, 22 }, GameScreen.menu.itemList);
        int gold = GameScreen.gold;
        press(SOFT_RIGHT);
        // Integer division: the first item, priced 20, pays 5.
        assertEquals(gold + 20 / 4, GameScreen.gold);
        press(SOFT_LEFT);
        waitFor("the quest's end", () -> GameScreen.state == 0 && !GameScreen.playerLocked);
    }
}
