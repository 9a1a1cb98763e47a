package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class QuestEventTest {
    @Test
    public void facingTheElderPlaysHisQuestInOrderOnce() {
        newGame();
        walk(UP, 4); // turn, then three steps to (8, 5)
        press(LEFT); // turning to face the elder at (7, 5) starts quest 1
        waitFor("the dialog", () -> GameScreen.dialogOpen && GameScreen.textActive);
        assertTrue(GameScreen.playerLocked);
        assertEquals(1, game.textLine);
        press(FIRE); // the first line is longer than a page: fire shows its next page
        frames(2);
        assertTrue(GameScreen.dialogOpen);
        // A page turn does not advance textLine.
        assertEquals(1, game.textLine);
        // The skill is not given while the dialog runs, only after the info page.
        assertEquals(0, GameScreen.menu.learnedSkills[1]);
        while (GameScreen.dialogOpen) {
            press(FIRE);
            frames(2);
        }
        waitFor("the info page", () -> GameScreen.infoVisible);
        assertEquals(0, GameScreen.menu.learnedSkills[1]);
        press(FIRE);
        waitFor("the quest's end", () -> !GameScreen.playerLocked);
        assertEquals(1, GameScreen.menu.learnedSkills[1]); // skill learnt
        assertTrue(GameScreen.questMgr.isActive(3)); // quest 3 opened
        assertTrue(GameScreen.questMgr.isDone(1)); // quest 1 done
        assertFalse(GameScreen.questMgr.isActive(1));

        // Both taps only turn, up and then back to the elder. FIRE must then not start the done
        // quest again.
        tap(UP);
        tap(LEFT);
        press(FIRE);
        ticks(3);
        assertFalse(GameScreen.playerLocked);
        assertFalse(GameScreen.dialogOpen);
    }
}
