/*
 * Turns the sound off and on again from the title menu's settings and checks the music player and
 * the resumeMusic flag after each change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {
    @Test
    public void soundOffStopsTheMusicAndSoundOnPlaysItAgain() {
        toMainMenu();
        choose(3); // 设置
        press(FIRE);
        waitFor("设置", () -> TitleMenu.state == 5);
        choose(1); // 声音关闭
        press(FIRE);
        waitFor("the main menu", () -> TitleMenu.state == 0);
        // Sound off leaves no player at all, and the flag is cleared.
        assertNull(game.musicPlayer);
        assertFalse(game.resumeMusic);

        choose(3);
        press(FIRE);
        waitFor("设置", () -> TitleMenu.state == 5);
        // There is no choose here because the settings cursor starts on the first entry again,
        // which is sound on.
        press(FIRE); // 声音开启
        waitFor("the music", () -> game.musicPlayer != null && game.musicPlayer.getState() == Player.STARTED);
        assertTrue(game.resumeMusic);
        assertEquals(0, TitleMenu.state);
    }
}
