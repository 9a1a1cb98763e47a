/*
 * Checks MenuScreen's bag rules by calling it directly: wearing and taking off equipment, the cap
 * of 999 per item, and buying and selling against GameScreen.gold. One game is started for the
 * class, and the bag is emptied before each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuRulesTest {
    private static MenuScreen menu;

    @BeforeClass
    public static void startGame() {
        GameDriver.newGame();
        menu = GameScreen.menu;
    }

    @Before
    public void emptyBag() {
        menu.reset();
    }

    @Test
    public void wearingSwapsWithTheSlotAndTakingOffKeepsTheCount() {
        // Both swords are held once. Wearing one takes it out of the bag.
        menu.counts[1] = 1;
        menu.counts[2] = 1;
        menu.setEquipment(1);
        assertEquals(1, menu.equiped[0]);
        assertEquals(0, menu.counts[1]);
        menu.setEquipment(2); // same slot: the 铁剑 goes back to the bag
        assertEquals(2, menu.equiped[0]);
        assertEquals(1, menu.counts[1]);
        assertEquals(0, menu.counts[2]);
        // Taking off empties the slot (-1) and returns the item to the bag.
        menu.removeEquipment(0);
        assertEquals(-1, menu.equiped[0]);
        assertEquals(1, menu.counts[2]);
    }

    @Test
    public void noItemIsHeldMoreThan999Times() {
        // 998 + 2 would pass 999, so addItem refuses and changes nothing.
        menu.counts[20] = 998;
        assertFalse(menu.addItem(20, 2));
        assertEquals(998, menu.counts[20]);
        // 998 + 1 lands on exactly 999, which is allowed.
        assertTrue(menu.addItem(20, 1));
        GameScreen.gold = 100;
        // The cap refuses a purchase even though 100 gold covers one 小还丹 at 20, and no gold is
        // taken.
        assertFalse(menu.purchaseItem(20, 1));
        assertEquals(999, menu.counts[20]);
        assertEquals(100, GameScreen.gold);
    }

    @Test
    public void buyingNeedsTheGoldAndSellingTheItem() {
        // 大还丹 costs 60 (itemStats[21][2]): 59 falls one short, and 60 buys it and leaves 0.
        GameScreen.gold = 59;
        assertFalse(menu.purchaseItem(21, 1));
        assertEquals(0, menu.counts[21]);
        assertEquals(59, GameScreen.gold);
        GameScreen.gold = 60;
        assertTrue(menu.purchaseItem(21, 1));
        assertEquals(1, menu.counts[21]);
        assertEquals(0, GameScreen.gold);
        // Nothing is held, so nothing is sold and no gold is paid.
        menu.sellItem(22, 1); // none held
        assertEquals(0, GameScreen.gold);
    }
}
