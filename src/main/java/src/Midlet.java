/*
 * Starts the game: the constructor creates a GameScreen, hands it this MIDlet so it can later call
 * exitApp, and shows it at once. startApp, pauseApp and destroyApp do nothing.
 */
package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

/**
 * 游戏主MIDlet类
 * 负责应用程序的启动、暂停和销毁
 */
public class Midlet extends MIDlet {
    private Display display;
    public GameScreen gameScreen;

    /**
     * 构造函数，初始化游戏界面
     */
    public Midlet() {
        display = Display.getDisplay(this);
        // During construction the field is still null, so this branch always runs.
        if (gameScreen == null) {
            gameScreen = new GameScreen(this);
        }
        display.setCurrent(gameScreen);
    }

    /**
     * 启动应用程序
     */
    public void startApp() {
    }

    /**
     * 暂停应用程序
     */
    public void pauseApp() {
    }

    /**
     * 销毁应用程序
     * @param unconditional 是否无条件销毁
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * 退出应用程序
     */
    public void exitApp() {
        System.out.println("Exit App");
        System.gc();
        // notifyDestroyed tells the platform the MIDlet has ended, without the platform calling
        // destroyApp.
        notifyDestroyed();
    }
}
