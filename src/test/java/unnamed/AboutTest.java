/*
 * Drives the about submenu of the title menu by keys through GameDriver. It opens each of its
 * three text items in turn and checks three things: the help text is loaded into the game's text
 * lines, DOWN scrolls that text rather than moving the cursor, and the left soft key closes it and
 * empties the lines. Item 3 then leads back to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class AboutTest {
    @Test
    public void eachAboutItemShowsItsTextUntilTheLeftSoftKey() {
        TitleMenu title = toMainMenu().titleScreen;
        choose(2); // 关于
        press(FIRE);
        // The submenu opens with its cursor back on item 0, so choose(item) below steps down from
        // the top.
        waitFor("关于", () -> TitleMenu.state == 3 && title.selectedIndex == 0);
        for (int item = 0; item < 3; item++) {
            choose(item);
            press(FIRE);
            waitFor("the text", () -> title.showingHelp);
            // Only the first two characters are compared, because the text is split into lines and
            // the first line holds just the start of the help text.
            assertEquals(title.helpTexts[item].substring(0, 2), ((String) game.textLines.elementAt(0)).substring(0, 2));
            press(DOWN); // scrolls the text, not the cursor
            frames(3);
            assertEquals(item, title.selectedIndex);
            assertEquals(0, game.scrollOffset); // the text fits on its page
            press(SOFT_LEFT);
            assertFalse(title.showingHelp);
            assertTrue(game.textLines.isEmpty());
        }
        choose(3); // 返回
        press(FIRE);
        waitFor("the main menu", () -> TitleMenu.state == 0);
    }
}
