/*
 * Fills every field of the save record with distinct values and calls saveGame. It then resets the
 * game, zeroes the position, calls loadGame and checks each field as read back. Levels, stats, bag
 * counts, equipment, skills, quest bytes, position and level index are all covered.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveRecordTest {
    @Test
    public void everyFieldIsReadBackAsWritten() {
        GameScreen game = GameDriver.newGame();
        BattleScreen hero = game.battleUi;
        MenuScreen menu = GameScreen.menu;
        GameScreen.gold = 1234;
        hero.currentExp = 45;
        BattleScreen.playerLevel = 7;
        int[] stats = { 1, 2, 3, 4, 5, 6, 7 };
        // The expected values are kept as separate copies, so the assertions compare against what
        // was written, not against the hero's or menu's own arrays.
        hero.playerStats = stats.clone();
        int[] counts = new int[26];
        for (int i = 0; i < counts.length; i++) {
            // i * 37 gives each item a different count, up to 25 * 37 = 925, which is more than
            // one byte can hold.
            counts[i] = i * 37;
        }
        menu.counts = counts.clone();
        menu.equiped = new int[] { 3, -1, 12, 19 };
        menu.learnedSkills = new int[] { 1, 1, 0, 1, 0, 1 };
        // One quest byte is set to a non-zero value, so the quest data read back differs from a
        // fresh game's.
        QuestManager.questData[5] = 1;
        byte[] quests = QuestManager.questData.clone();
        GameScreen.mapX = 11;
        GameScreen.mapY = 13;
        GameScreen.levelIndex = 1;
        game.saveGame();

        game.resetGame();
        // The position is zeroed, so 11 and 13 can only come from the record.
        GameScreen.mapX = GameScreen.mapY = 0;
        assertTrue(game.hasSave());
        assertTrue(game.loadGame());
        assertEquals(1234, GameScreen.gold);
        assertEquals(45, hero.currentExp);
        assertEquals(7, BattleScreen.playerLevel);
        assertArrayEquals(stats, hero.playerStats);
        assertArrayEquals(counts, menu.counts);
        assertArrayEquals(new int[] { 3, -1, 12, 19 }, menu.equiped);
        assertArrayEquals(new int[] { 1, 1, 0, 1, 0, 1 }, menu.learnedSkills);
        assertArrayEquals(quests, QuestManager.questData);
        assertEquals(11, GameScreen.mapX);
        assertEquals(13, GameScreen.mapY);
        assertEquals(1, GameScreen.levelIndex);
        assertEquals(-1, GameScreen.tutorialStage); // a loaded game keeps its place
    }
}
