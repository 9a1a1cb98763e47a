/*
 * Checks BattleScreen's damage, experience and equipment rules by calling its methods directly,
 * without key input. One game is started for the whole class, and before each test the menu's bag
 * and equipment and the hero's stats are reset, so the tests do not depend on each other's order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BattleRulesTest {
    private static BattleScreen battle;

    @BeforeClass
    public static void startGame() {
        battle = GameDriver.newGame().battleUi;
    }

    @Before
    public void freshPlayer() {
        GameScreen.menu.reset();
        battle.resetPlayer();
    }

    @Test
    public void damageIsAttackLessDefenceAndNeverNegative() {
        battle.loadMonster(3); // defence 4, HP 30
        // Attack 3 against defence 4 gives 0, not -1, so HP stays at 30.
        battle.damageMonster(3);
        assertEquals(30, battle.monsterStats[0]);
        // 14 less 4 is 10 damage, leaving 20 HP.
        battle.damageMonster(14);
        assertEquals(20, battle.monsterStats[0]);
        // 24 less 4 is 20 damage, bringing HP to 0, which clears monsterAlive.
        battle.damageMonster(24);
        assertFalse(battle.monsterAlive);

        battle.playerStats[6] = 8;
        battle.damagePlayer(4); // defence absorbs at least half of itself: the whole of this hit
        assertEquals(20, battle.playerStats[0]);
        battle.damagePlayer(16); // 4 to 8 absorbed
        assertTrue(battle.playerStats[0] >= 8 && battle.playerStats[0] <= 12);
        battle.playerStats[6] = 0;
        battle.damagePlayer(battle.playerStats[0]);
        assertFalse(battle.playerAlive);
    }

    @Test
    public void aLevelUpComesAtTheThresholdOneLevelAtATime() {
        // The level 1 threshold is 50: 49 falls one short, and the next 1 reaches it.
        assertFalse(battle.gainExp(49));
        battle.playerStats[0] = 1;
        assertTrue(battle.gainExp(1));
        assertEquals(2, BattleScreen.playerLevel);
        // After the level up, experience restarts at 0, the next threshold becomes 80, and both
        // max HP (playerStats[2]) and HP become 30.
        assertEquals(0, battle.currentExp);
        assertEquals(80, BattleScreen.expToNextLevel);
        assertEquals(30, battle.playerStats[2]);
        assertEquals(30, battle.playerStats[0]); // HP refilled
        // 200 passes the threshold of 80 and more, yet gives only one level, keeping 200 - 80 =
        // 120.
        assertTrue(battle.gainExp(200)); // past two thresholds, one level
        assertEquals(3, BattleScreen.playerLevel);
        assertEquals(120, battle.currentExp);
    }

    @Test
    public void equipmentAddsToTheStatsWithinTheirRanges() {
        // setEquipment takes an item only from the bag, so one must be held. The base stats are
        // attack 13 and magic attack 5.
        GameScreen.menu.counts[4] = 1;
        GameScreen.menu.setEquipment(4); // 龙泉剑: attack 22, magic attack 8
        assertEquals(13 + 22, battle.playerStats[4]);
        assertEquals(5 + 8, battle.playerStats[5]);
        int[] armour = GameScreen.gameData.itemStats[9];
        int defence = armour[1];
        try {
            // Defence is packed in bits 8 to 15 of itemStats[id][1]. A bonus of 200 pushes the
            // stat past its cap of 99. The shared table is restored in finally, so later tests see
            // the real armour.
            armour[1] = 200 << 8;
            GameScreen.menu.counts[9] = 1;
            GameScreen.menu.setEquipment(9);
            assertEquals(99, battle.playerStats[6]);
        } finally {
            armour[1] = defence;
        }
        // Taking the armour off brings defence back to its base of 9, not to 99 less the bonus.
        GameScreen.menu.removeEquipment(1);
        assertEquals(9, battle.playerStats[6]);
    }
}
