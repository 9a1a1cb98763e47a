/*
 * Chooses 退出 on the main menu and checks that the game thread ends, the running flag clears and
 * the emulator no longer holds the game's MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static unnamed.GameDriver.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import src.Midlet;

public class ExitTest {
    @Test
    public void exitEndsTheLoopAndClosesTheMidlet() {
        toMainMenu();
        choose(4); // 退出
        press(FIRE);
        waitFor("the loop's end", () -> !game.gameThread.isAlive());
        assertFalse(GameCanvasBase.running);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
    }
}
