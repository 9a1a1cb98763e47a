/*
 * Walks the in-game menu's four tabs by keys. LEFT moves from the equipment tab round to the bag
 * tab and back through skills and status. SOFT_RIGHT acts on the item under the cursor: on the bag
 * tab it wears or uses the item, and on the equipment tab it takes the item off. Each action is
 * checked against the hero's stats in battleUi.playerStats.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class MenuTest {
    @Test
    public void theMenuWearsUsesAndTakesOffThroughItsFourTabs() {
        newGame();
        MenuScreen menu = GameScreen.menu;
        int[] hero = game.battleUi.playerStats;
        menu.counts[0] = 1; // the chest's 木剑
        // SOFT_RIGHT during free play opens the menu (game state 2) on tab 0.
        press(SOFT_RIGHT);
        assertEquals(2, GameScreen.state);
        assertEquals(0, menu.currentTab);

        press(LEFT); // the bag tab
        waitFor("the bag", () -> menu.currentTab == 3);
        // The bag lists the items held: 木剑 and the two starting consumables.
        assertArrayEquals(new int[] { 0, 20, 22 }, menu.itemList);
        press(SOFT_RIGHT); // wear the sword
        assertEquals(0, menu.equiped[0]);
        assertEquals(0, menu.counts[0]);
        // The base attack of 13 plus 木剑's 3 (the low byte of itemStats[0][0]).
        assertEquals(13 + 3, hero[4]);
        press(DOWN);
        waitFor("小还丹", () -> menu.cursor == 1);
        hero[0] = 1;
        press(SOFT_RIGHT); // use it
        // 小还丹 heals 30, but HP stops at its maximum: 1 + 30 gives 20, not 31.
        assertEquals(20, hero[0]);
        assertEquals(1, menu.counts[20]);

        press(LEFT);
        waitFor("the skill tab", () -> menu.currentTab == 2);
        assertArrayEquals(new int[] { 0 }, menu.itemList);
        press(LEFT);
        waitFor("the status tab", () -> menu.currentTab == 1);
        press(LEFT);
        waitFor("the equipment tab", () -> menu.currentTab == 0);
        press(SOFT_RIGHT); // take the sword off
        assertEquals(-1, menu.equiped[0]);
        assertEquals(1, menu.counts[0]);
        assertEquals(13, hero[4]);
        press(UP);
        // UP from slot 0 wraps round to the last slot, 3.
        waitFor("the last slot", () -> menu.cursor == 3);
        press(SOFT_LEFT);
        assertEquals(0, GameScreen.state);
    }
}
