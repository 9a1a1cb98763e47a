package unnamed;

import static org.junit.Assert.fail;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import src.Midlet;

/** Runs the game headless in MicroEmulator inside the test JVM and plays it through its keys. */
public class GameDriver {
    /**
     * The key codes the game's key handlers take.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -21, SOFT_RIGHT = -22;

    public interface Condition {
        boolean holds();
    }

    public static GameScreen game;

    public static GameScreen start() {
        // An in-memory record store, so saves are not kept on disk between runs.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "src.Midlet" });
        // Also waits for gameScreen, since the MIDlet exists before its screen is built.
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null
                && ((Midlet) MIDletBridge.getCurrentMIDlet()).gameScreen != null);
        game = ((Midlet) MIDletBridge.getCurrentMIDlet()).gameScreen;
        return game;
    }

    public static void waitFor(String what, Condition condition) {
        // 20 seconds covers loading. A condition that never holds fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause(5);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A key pressed and released at once, as a quick tap. */
    public static void press(int code) {
        game.keyPressed(code);
        game.keyReleased(code);
    }

    /** Waits for the given number of frames of free play (state 0). */
    public static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            // Each wait ends at the next change of blinkTick, one frame.
            final int tick = GameScreen.blinkTick;
            waitFor("a frame", () -> GameScreen.blinkTick != tick);
        }
    }

    /** A tap of a direction key, then the step (if any) to its end. */
    public static void tap(int code) {
        press(code);
        // Two frames let the step start first; otherwise moveSteps could still read 0 from before
        // the press.
        ticks(2);
        waitFor("the step to end", () -> game.moveSteps == 0 && !game.moving);
    }

    public static void walk(int code, int steps) {
        for (int i = 0; i < steps; i++) {
            tap(code);
        }
    }

    /** From a new game's start, past the chest, to the exit and onto level 1. */
    public static void toLevelOne() {
        newGame();
        walk(LEFT, 9); // to (0, 8)
        walk(DOWN, 7); // to the exit mark at (0, 14)
        press(LEFT);
        // Waits until the level change is over and the player can move again.
        waitFor("level 1", () -> GameScreen.levelIndex == 1 && GameScreen.state == 0 && !GameScreen.playerLocked);
    }

    /** Walks along row 1 of level 1 with the encounter countdown near its end, up to the battle. */
    public static BattleScreen encounter() {
        // Near its end, so a few steps start the battle.
        game.encounterCountdown = 3;
        while (GameScreen.state != 3) {
            press(DOWN);
            frames(8);
        }
        return game.battleUi;
    }

    /** Waits for the result screen: its state is set just before its messages are written. */
    public static void waitForResult(BattleScreen battle) {
        waitFor("the result", () -> battle.state == BattleScreen.stateResult && battle.messages != null);
        // Two more frames for the rest of the messages to be written.
        frames(2);
    }

    /** Moves the title menu's cursor down to the given item. */
    public static void choose(int index) {
        // Presses DOWN until the index is reached. Each press waits for the cursor to move, so no
        // press is lost between frames.
        while (game.titleScreen.selectedIndex != index) {
            final int from = game.titleScreen.selectedIndex;
            press(DOWN);
            waitFor("the cursor", () -> game.titleScreen.selectedIndex != from);
        }
    }

    /** Lets the game loop run a few frames. */
    public static void frames(int count) {
        // Sleeps count * 35 ms, so it waits for time, not for frames drawn.
        pause(count * 35);
    }

    public static GameScreen toMainMenu() {
        start();
        // The splash must reach 25 before FIRE leads on.
        waitFor("按5键进入", () -> game.titleScreen.splashTimer == 25);
        press(FIRE);
        // State 1 with TitleMenu state 0 is the main menu, and splashTimer back at 0 shows the
        // splash is over.
        waitFor("the main menu", () -> GameScreen.state == 1 && TitleMenu.state == 0 && game.titleScreen.splashTimer == 0);
        return game;
    }

    /** 开始游戏 from the main menu, up to free play on level 0. */
    public static GameScreen newGame() {
        toMainMenu();
        press(FIRE);
        // Loading, state 5, is awaited first, so the state 0 seen next is the new game's and not
        // an earlier one.
        waitFor("loading", () -> GameScreen.state == 5);
        waitFor("free play", () -> GameScreen.state == 0);
        // Two frames so the first map frame is done before keys are sent.
        ticks(2);
        return game;
    }
}
