/*
 * Walks a new game to the merchant and checks that a buy goes through only when the gold covers
 * the price, and that leaving the shop frees the player.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class ShopBuyTest {
    @Test
    public void theMerchantSellsWhatTheGoldCovers() {
        newGame();
        MenuScreen menu = GameScreen.menu;
        // The first press in a new direction only turns: four up are a turn and three steps, two
        // right a turn and one step.
        walk(UP, 4);
        walk(RIGHT, 2); // to (9, 5)
        press(RIGHT); // the merchant at (10, 5)
        waitFor("his word", () -> GameScreen.dialogOpen);
        press(FIRE);
        waitFor("the shop", () -> GameScreen.state == 4);
        assertArrayEquals(GameScreen.gameData.shopLists[0], menu.itemList);
        press(SOFT_RIGHT); // 小还丹 for 20
        assertEquals(3, menu.counts[20]);
        assertEquals(30, GameScreen.gold);
        press(DOWN);
        waitFor("大还丹", () -> menu.cursor == 1);
        press(SOFT_RIGHT); // 60 is more than the gold
        assertEquals(0, menu.counts[21]);
        assertEquals(30, GameScreen.gold);
        press(SOFT_LEFT);
        waitFor("the quest's end", () -> GameScreen.state == 0 && !GameScreen.playerLocked);
    }
}
