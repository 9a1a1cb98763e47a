package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that decide whether a condition row starts its quest, on the loaded quest data. */
public class QuestRulesTest {
    private static QuestManager quests;

    @BeforeClass
    public static void startGame() {
        GameDriver.newGame();
        quests = GameScreen.questMgr;
    }

    @Test
    public void anItemRequirementMustBeHeld() {
        GameScreen.menu.counts[21] = 0;
        assertEquals(0, quests.findCondition(2, 3, 1)); // the guard wants one 大还丹
        GameScreen.menu.counts[21] = 1;
        assertEquals(8, quests.findCondition(2, 3, 1));
    }

    @Test
    public void aDoneOrInactiveQuestDoesNotStartButARepeatableOneDoes() {
        assertEquals(2, quests.findCondition(1, 2, 1));
        quests.setDone(2, true);
        assertEquals(0, quests.findCondition(1, 2, 1));

        quests.setDone(4, true); // the shop is repeatable
        assertEquals(4, quests.findCondition(1, 5, 1));

        assertEquals(0, quests.findCondition(1, 4, 3)); // quest 3 waits to be opened
        quests.setStatus(3, (byte) 1);
        assertEquals(3, quests.findCondition(1, 4, 3));
        assertEquals(0, quests.findCondition(1, 4, 1)); // the same mark under another kind
    }
}
