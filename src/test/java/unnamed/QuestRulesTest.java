package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that decide whether a condition row starts its quest, on the loaded quest data. */
public class QuestRulesTest {
    /**
     * Shared by all tests, and their setDone calls are not undone. Each test uses quests the
     * others leave alone.
     */
    private static QuestManager quests;

    @BeforeClass
    public static void startGame() {
        GameDriver.newGame();
        quests = GameScreen.questMgr;
    }

    @Test
    public void anItemRequirementMustBeHeld() {
        GameScreen.menu.counts[21] = 0;
        // findCondition returns the id of the quest to start, or 0 when none starts.
        assertEquals(0, quests.findCondition(2, 3, 1)); // the guard wants one 大还丹
        GameScreen.menu.counts[21] = 1;
        assertEquals(8, quests.findCondition(2, 3, 1));
    }

    @Test
    public void aDoneOrInactiveQuestDoesNotStartButARepeatableOneDoes() {
        assertEquals(2, quests.findCondition(1, 2, 1));
        // Once done, quest 2 no longer starts.
        quests.setDone(2, true);
        assertEquals(0, quests.findCondition(1, 2, 1));

        quests.setDone(4, true); // the shop is repeatable
        assertEquals(4, quests.findCondition(1, 5, 1));

        assertEquals(0, quests.findCondition(1, 4, 3)); // quest 3 waits to be opened
        quests.setActive(3, (byte) 1);
        assertEquals(3, quests.findCondition(1, 4, 3));
        assertEquals(0, quests.findCondition(1, 4, 1)); // the same mark under another kind
    }

    @Test
    public void aQuestIdAbove127StartsAndRunsToDone() {
        byte[] questData = QuestManager.questData, conditionData = QuestManager.conditionData, resultData = QuestManager.resultData;
        int conditionCount = QuestManager.conditionCount, resultCount = QuestManager.resultCount;
        GameScreen.paused = true; // the game loop plays the quest only once it is set up, as it does its own
        GameDriver.frames(2);
        // 4 bytes per quest: the byte at 1 + (n - 1) * 4 opens quest n.
        QuestManager.questData = new byte[200 * 4];
        QuestManager.questData[1 + 199 * 4] = 1; // quest 200 is open
        // (byte) 200 is -56 as a signed byte, so it must be read as unsigned to find quest 200.
        QuestManager.conditionData = new byte[] { (byte) 200, 1, 1, 9 };
        QuestManager.conditionCount = 1;
        QuestManager.resultData = new byte[] { (byte) 200, 2, 20, 1 }; // it gives a 小还丹
        QuestManager.resultCount = 1;
        int held = GameScreen.menu.counts[20];
        try {
            // True when a condition row matches and its quest starts.
            assertTrue(quests.tryTrigger(1, 9, 1));
            GameScreen.paused = false;
            GameDriver.waitFor("the quest to end", () -> !GameScreen.playerLocked);
            assertEquals(held + 1, GameScreen.menu.counts[20]);
            assertTrue(quests.isDone(200));
        } finally {
            GameScreen.paused = false;
            QuestManager.questData = questData;
            QuestManager.conditionData = conditionData;
            QuestManager.resultData = resultData;
            QuestManager.conditionCount = conditionCount;
            QuestManager.resultCount = resultCount;
        }
    }
}
