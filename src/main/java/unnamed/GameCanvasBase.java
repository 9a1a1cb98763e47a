/*
 * Base canvas that runs a game loop on its own thread. The constructor calls init and then starts
 * a thread whose run method repeatedly calls processInput and update until the static running flag
 * is false, then calls cleanup and midlet.exitApp. Key events arrive on the UI thread and are
 * stored as bits in pressedKeys and releasedKeys through synchronized methods, and the loop thread
 * reads and clears them once per pass. paint hands drawing to render, and limitFrameRate forces a
 * repaint and pads the frame with a sleep.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import src.Midlet;

/**
 * 游戏画布基类，提供游戏循环、输入处理和帧率控制的基本实现
 * 扩展自LCDUI Canvas，实现了Runnable接口以支持独立线程运行
 * 作为所有游戏界面的基类，封装了游戏引擎的核心功能
 */
public abstract class GameCanvasBase extends Canvas implements Runnable {
    
    // 游戏运行控制
    public static boolean running = true;     // 全局运行标志，控制游戏线程循环
    /**
     * The thread that runs run; it is created and started in the constructor.
     */
    public Thread gameThread = null;           // 游戏主线程对象
    public Midlet midlet;                    // 应用程序主类引用，用于控制应用生命周期
    
    // 帧率控制相关变量
    public long frameStartTime = 0L;         // 帧开始时间戳（毫秒）
    public long frameEndTime = 0L;           // 帧结束时间戳（毫秒）
    public long frameTime = 0L;              // 当前帧渲染耗时（毫秒）
    
    // 输入处理相关变量
    public int pressedKeys;                   // 当前按下的按键集合（位掩码）
    /**
     * Bits queued on release. consumeKeys still reports them once from pressedKeys and then clears
     * them, so a tap shorter than one loop pass is still seen exactly once.
     */
    public int releasedKeys;                  // 已释放但尚未处理的按键集合（位掩码）
    /**
     * Snapshot written by processInput on the game thread. keyPressed also reads it on the UI
     * thread for the soft keys, so those keys see the state from the most recent loop pass.
     */
    public int currentKeys = 0;               // 最近一次读取的按键集合

    /**
     * 绘制方法，由系统调用，负责调用render方法绘制游戏内容
     * 这是LCDUI系统的标准绘制入口
     */
    public void paint(Graphics g) {
        // Called by the system's paint machinery, not by the game thread, so render can run
        // alongside update unless limitFrameRate's serviceRepaints is waiting for it.
        render(g);  // 委托给各子类实现的具体渲染逻辑
    }

    /**
     * 构造函数，初始化游戏画布并启动游戏线程
     * 设置全屏模式，初始化游戏状态，创建并启动游戏循环线程
     */
    public GameCanvasBase(Midlet midlet) {
        this.setFullScreenMode(true);  // 设置为全屏模式
        this.midlet = midlet;          // 保存MIDlet引用
        // init runs inside this base constructor, before subclass field initializers and
        // constructor bodies run. Any value it gives a subclass field that has an initializer is
        // therefore replaced afterwards.
        init();                        // 初始化游戏资源和状态

        // 创建并启动游戏线程
        gameThread = null;             // 确保线程对象为空
        // Because the thread starts here, run can call processInput and update before a subclass
        // constructor body has finished.
        gameThread = new Thread(this); // 创建新线程，传入this（当前游戏画布）
        gameThread.start();            // 启动线程，开始执行run()方法
    }

    /**
     * 消耗按键输入，返回当前按下的按键集合并清除释放状态
     */
    public synchronized int consumeKeys() {
        // Example: with pressedKeys UP|FIRE and releasedKeys FIRE, this returns UP|FIRE, leaves
        // only UP pressed, and clears releasedKeys.
        int k = pressedKeys;                    // 获取当前按下的按键
        pressedKeys = pressedKeys & ~releasedKeys;  // 从按下集合中移除已释放的按键
        releasedKeys = 0;                       // 清除已释放标记
        return k;                               // 返回按下的按键
    }

    /**
     * 游戏主循环，实现Runnable接口的运行方法
     * 循环执行输入处理和游戏更新，直到游戏结束
     */
    public void run() {
        System.out.println("GameCanvas run start");

        // 游戏主循环
        while (running) {
            // The loop itself never sleeps, so its pace comes from update, for example through
            // limitFrameRate.
            processInput();    // 处理用户输入
            update();          // 更新游戏状态
        }

        // Reached only after the shared static running flag becomes false. Because the flag is
        // static, clearing it stops the loop of every instance.
        cleanup();             // 清理资源
        midlet.exitApp();      // 退出应用
    }

    /**
     * 抽象方法：初始化游戏资源和状态
     * 由子类实现，负责加载资源、初始化游戏对象等
     */
    public abstract void init();

    /**
     * 抽象方法：更新游戏状态
     * 由子类实现，负责游戏逻辑更新、物理计算等
     */
    public abstract void update();
    
    /**
     * 抽象方法：处理按键动作
     * @param keys 当前按下的按键集合
     * @param keyCode 触发事件的按键码
     * @return 是否处理了该按键事件
     * 由子类实现，处理用户输入
     */
    public abstract boolean onKeyAction(int keys, int keyCode);
    
    /**
     * 抽象方法：渲染游戏画面
     * @param g 图形上下文
     * 由子类实现，负责绘制游戏内容
     */
    public abstract void render(Graphics g);
    
    /**
     * 抽象方法：清理资源
     * 由子类实现，负责释放资源、关闭连接等
     */
    public abstract void cleanup();

    /**
     * 抽象方法：游戏暂停时的处理
     * 由子类实现，负责暂停游戏相关操作
     */
    public abstract void onPause();

    /**
     * 限制游戏帧率，通过计算帧耗时并在必要时休眠线程
     * @param minFrameTimeMs 最小帧间隔时间（毫秒）
     */
    public void limitFrameRate(int minFrameTimeMs) {
        frameStartTime = System.currentTimeMillis();  // 记录帧开始时间

        // serviceRepaints blocks until the pending paint finishes, so the measured frameTime
        // includes the time spent in render.
        this.repaint();          // 请求系统调用paint方法重绘
        this.serviceRepaints();  // 立即处理重绘请求，确保当前帧完成渲染

        frameEndTime = System.currentTimeMillis();    // 记录帧结束时间
        frameTime = frameEndTime - frameStartTime;    // 计算帧耗时

        // 如果帧处理时间短于目标帧间隔，则休眠剩余时间
        if (frameTime < minFrameTimeMs) {
            try { 
                // Example: with minFrameTimeMs 50 and a 20 ms frame, the thread sleeps 30 ms. A 60
                // ms frame causes no sleep.
                Thread.sleep(minFrameTimeMs - frameTime);  // 休眠剩余时间
            } catch (InterruptedException ie) {
                // 忽略中断异常
            }
        }
    }

    /**
     * 隐藏通知方法，在画面不可见时调用
     * 触发游戏暂停逻辑
     */
    public void hideNotify() {
        // The platform calls this when the canvas leaves the screen.
        this.onPause();  // 调用游戏的暂停方法
    }
    
    /**
     * 处理用户输入，检查各按键状态并分发给子类处理
     * 实现了优先级处理机制，优先处理特定按键
     */
    public void processInput() {
        // 获取当前消耗的按键输入
        currentKeys = consumeKeys();

        // 检查上方向键
        if ((currentKeys & GameCanvas.UP_PRESSED) != 0) {
            // The keys are checked in a fixed order: up, down, left, right, then fire. Only the
            // first set bit is sent each pass. When onKeyAction returns true, releaseKey drops the
            // bit so a held key acts once; otherwise it is sent again on every pass.
            if (onKeyAction(currentKeys, GameCanvas.UP_PRESSED)) {
                releaseKey(GameCanvas.UP_PRESSED);  // 处理后释放按键
            }
            return;
        }
        // 检查下方向键
        else if ((currentKeys & GameCanvas.DOWN_PRESSED) != 0) {
            if (onKeyAction(currentKeys, GameCanvas.DOWN_PRESSED)) {
                releaseKey(GameCanvas.DOWN_PRESSED);
            }
            return;
        }
        // 检查左方向键
        else if ((currentKeys & GameCanvas.LEFT_PRESSED) != 0) {
            if (onKeyAction(currentKeys, GameCanvas.LEFT_PRESSED)) {
                releaseKey(GameCanvas.LEFT_PRESSED);
            }
            return;
        }
        // 检查右方向键
        else if ((currentKeys & GameCanvas.RIGHT_PRESSED) != 0) {
            if (onKeyAction(currentKeys, GameCanvas.RIGHT_PRESSED)) {
                releaseKey(GameCanvas.RIGHT_PRESSED);
            }
            return;
        }
        // 检查开火键
        else if ((currentKeys & GameCanvas.FIRE_PRESSED) != 0) {
            if (onKeyAction(currentKeys, GameCanvas.FIRE_PRESSED)) {
                releaseKey(GameCanvas.FIRE_PRESSED);
            }
            return;
        }
        else {
            // 无按键时传递空输入
            if (currentKeys == 0) {
                // onKeyAction(…, 0) runs only when nothing is pressed. Bits other than the five
                // checked above, such as game keys A to D, reach no handler here.
                onKeyAction(currentKeys, 0);
            }
        }
    }

    /**
     * 按键按下事件处理，覆盖父类方法
     * 将物理按键转换为游戏按键状态
     */
    public void keyPressed(int keycode) {
        // Soft-key codes bypass the key bitmask. They go straight to onKeyAction on the UI thread
        // with bit 0x4000 or 0x2000, once per press, and consumeKeys never sees them.
        if (keycode == -21 || keycode == 21) {
            // 处理左软键
            onKeyAction(this.currentKeys, 0x4000);
        }
        else if (keycode == -22 || keycode == 22) {
            // 处理右软键
            onKeyAction(this.currentKeys, 0x2000);
        }
        else {
            // 获取游戏动作码（方向键等）
            int gameAction = this.getGameAction(keycode);
            
            // 数字键直接映射为方向键
            if (keycode == Canvas.KEY_NUM7) {
                // Number keys 1, 3, 7 and 9 are checked before the game action, so they map to
                // these directions whatever game action the device gives them.
                pressKey(GameCanvas.DOWN_PRESSED);  // 视为下键
            }
            else if (keycode == Canvas.KEY_NUM9) {
                pressKey(GameCanvas.RIGHT_PRESSED);  // 视为右键
            }
            else if (keycode == Canvas.KEY_NUM3) {
                pressKey(GameCanvas.UP_PRESSED);  // 视为上键
            }
            else if (keycode == Canvas.KEY_NUM1) {
                pressKey(GameCanvas.LEFT_PRESSED);  // 视为左键
            }
            else if (gameAction != 0) {
                // GameCanvas key bits are 1 shifted by the Canvas game action, so Canvas.FIRE (8)
                // becomes 256, which equals FIRE_PRESSED.
                int p = 1 << gameAction;  // 将游戏动作码转换为位标志
                pressKey(p);  // 标记按键按下
            }
        }
    }

    /**
     * 标记按键为按下状态
     * 更新按下按键集合并清除对应的释放状态
     */
    public synchronized void pressKey(int key) {
        pressedKeys |= key;         // 添加到按下集合
        // Clearing the release bit keeps a quick re-press, made after a release the loop has not
        // yet consumed, from being dropped by the next consumeKeys.
        releasedKeys &= ~key;       // 从释放集合中移除
    }

    /**
     * 按键释放事件处理，覆盖父类方法
     * 将物理按键释放通知游戏系统
     */
    public void keyReleased(int keycode) {
        // 获取游戏动作码
        int gameAction = this.getGameAction(keycode);
        
        // 数字键直接映射为方向键
        if (keycode == Canvas.KEY_NUM7) {
            queueRelease(GameCanvas.DOWN_PRESSED); // 视为下键
        }
        else if (keycode == Canvas.KEY_NUM9) {
            queueRelease(GameCanvas.RIGHT_PRESSED); // 视为右键
        }
        else if (keycode == Canvas.KEY_NUM3) {
            queueRelease(GameCanvas.UP_PRESSED); // 视为上键
        }
        else if (keycode == Canvas.KEY_NUM1) {
            queueRelease(GameCanvas.LEFT_PRESSED); // 视为左键
        }
        else if (gameAction != 0) {
            int p = 1 << gameAction;  // 将游戏动作码转换为位标志
            // 不直接处理释放，由processInput统一处理
            queueRelease(p);  // 加入释放队列
        }
    }

    /**
     * 标记按键为释放状态
     * 更新按下按键集合并更新释放按键集合
     */
    public synchronized void releaseKey(int i) {
        // Clears the key at once and marks it released, so the next consumeKeys returns without it
        // even while it is physically held.
        pressedKeys = pressedKeys & ~i;  // 从按下集合中移除
        releasedKeys |= i;              // 添加到释放集合，供processInput处理
    }

    /**
     * 将按键加入释放队列
     * 用于在下一循环中处理按键释放事件
     */
    public synchronized void queueRelease(int button) {
        releasedKeys |= button;  // 添加到释放集合
    }
}
