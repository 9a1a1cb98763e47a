package unnamed;

import static org.junit.Assert.fail;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import src.Midlet;

/** Runs the game headless in MicroEmulator inside the test JVM and plays it through its keys. */
public class GameDriver {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -21, SOFT_RIGHT = -22;

    public interface Condition {
        boolean holds();
    }

    public static GameScreen game;

    public static GameScreen start() {
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "src.Midlet" });
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null
                && ((Midlet) MIDletBridge.getCurrentMIDlet()).gameScreen != null);
        game = ((Midlet) MIDletBridge.getCurrentMIDlet()).gameScreen;
        return game;
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            GameScreen.sleep(5);
        }
    }

    /** A key pressed and released at once, as a quick tap. */
    public static void press(int code) {
        game.keyPressed(code);
        game.keyReleased(code);
    }

    /** Lets the game loop run a few frames. */
    public static void frames(int count) {
        GameScreen.sleep(count * 35);
    }

    public static GameScreen toMainMenu() {
        start();
        waitFor("按5键进入", () -> game.titleScreen.splashTimer == 25);
        press(FIRE);
        waitFor("the main menu", () -> GameScreen.state == 1 && TitleMenu.state == 0 && game.titleScreen.splashTimer == 0);
        return game;
    }

    /** 开始游戏 from the main menu, up to free play on level 0. */
    public static GameScreen newGame() {
        toMainMenu();
        press(FIRE);
        waitFor("free play", () -> GameScreen.state == 0 && GameScreen.loadStep == 8);
        frames(2);
        return game;
    }
}
