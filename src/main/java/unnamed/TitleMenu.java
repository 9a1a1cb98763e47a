/*
 * Runs the title and in-game menus: a splash and loading countdown, the main and in-game menus, a
 * two-item confirm menu, an info menu with help texts, and sound settings. Key presses enter
 * through onKeyPressed, which sends up and down to moveSelection, fire or mask 8192 to select, and
 * mask 16384 to closeHelp. select and setState change the static state and selectedIndex and set
 * dirty. render draws the screen for the current state, advances the splash countdown, and clears
 * dirty. While showingHelp is set, rendering and movement go to GameScreen's text panel instead of
 * the menus.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class TitleMenu {
	/**
	 * Starts at -2, the splash sequence. Being static, it is shared by every instance. startGame
	 * and loading set -3, which render has no case for; as it is below -2, the black fill is
	 * skipped too.
	 */
	public static int state = -2;
	public static boolean inGame;
	public String[] mainMenuItems;
	public String[] gameMenuItems;
	public String[] infoItems;
	public String[] soundItems;
	public int selectedIndex;
	/**
	 * Chooses what the confirm menu (state 2) does: 0 restarts, 1 saves, 2 loads. subIndex + 1 is
	 * also the index of its label in gameMenuItems.
	 */
	public int subIndex;
	public boolean showingHelp;
	public int splashTimer;
	public String[] helpTexts;
	public GameScreen game;
	public ArrowSprite scrollArrows;
	public Image titleImage;
	public Image arrowLeft;
	public Image arrowRight;
	public Image moveImage;
	public Image logoImage;
	public Image coverImage;
	public Image spriteImage;

	/**
	 * Set by every selection or state change and cleared at the end of render.
	 */
	public boolean dirty;

	public TitleMenu(GameScreen game) {
		selectedIndex = 0;
		subIndex = 0;
		showingHelp = false;
		// Counts down by one per render in state -2. Above 105 moveImage shows, above 65
		// spriteImage, and above 25 the logo; it then holds at 25 until a key is pressed.
		splashTimer = 146;
		dirty = true;

		mainMenuItems = (new String[] { "开始游戏", "载  入", "关  于", "设置", "退  出" });
		gameMenuItems = (new String[] { "返回游戏", "重新开始", "保  存", "载  入", "关  于",
				"设置", "退  出" });
		infoItems = (new String[] { "运营商", "开发商", "控制", "返回" });
		soundItems = (new String[] { "声音开启", "声音关闭" });
		helpTexts = (new String[] {
				"示例运营商 www.operator.example/n"
						+ "客服电话：00000000/n"
						+ "客服邮箱：service@operator.example",
				"示例开发公司/n"
						+ "开发：SampleStudio/n" + "网址：/nwww.developer.example",
				"方向键:控制移动/n" + "5键:攻击敌人，检查宝箱，还可以与npc对话哦" });

		this.game = game;
		GameScreen.state = 1;
		inGame = false;

		logoImage = GameScreen.loadImage("/res/logoNew.png");
		titleImage = GameScreen.loadImage("/res/title/title.png");
		arrowLeft = GameScreen.loadImage("/res/title/arrow-l.png");
		arrowRight = GameScreen.loadImage("/res/title/arrow-r.png");
		moveImage = GameScreen.loadImage("/res/yidong.png");
		coverImage = GameScreen.loadImage("/res/cover.png");
		spriteImage = GameScreen.loadImage("/res/sp.png");
		this.scrollArrows = new ArrowSprite(GameScreen.loadImage("/res/ui/scroll-arrows.png"), 11, 6);
	}

	public void render(Graphics g) {
		if (showingHelp) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 176, 204);
			g.setColor(255, 255, 255);
			this.game.drawTextPanel(g, 3, 7, false);

			this.game.drawButtons(g, -1, 4, 194);
			return;
		}

		// Black background for states -2 through 8; the help branch above fills on its own.
		if ((state >= -2) && (state < 9)) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 176, 204);
		}

		switch (state) {
			case -2:
				// Splash sequence counts down; it pauses at 25 until a key is pressed,
				// then loads the game data while the loading bar runs.
				if(splashTimer > 25)
				{
					g.setColor(255,255,255);
					g.fillRect(0,0,176,204);
				}
				if (splashTimer > 105)
				{
					g.drawImage(this.moveImage,0,0,0);
				}
				else if(splashTimer > 65)
				{
					g.drawImage(this.spriteImage,0,0,0);
				}
				else if(splashTimer > 25)
				{
					g.drawImage(this.logoImage, 88, 50, Graphics.HCENTER | Graphics.TOP);
				}
				if(splashTimer == 55)
				{
					this.game.loadTitleResources();
				}
				if(splashTimer == 25)
				{
					g.drawImage(this.coverImage, 88, 0, Graphics.HCENTER | Graphics.TOP);
					g.setColor(16775905);
					g.drawString("按5键进入", 88, 180, Graphics.HCENTER | Graphics.TOP);
				}
				// Loading phase, timer 24 down to 1. Since the timer drops by exactly one per
				// render, each case below fires once, in this order: splash images released at 24,
				// initGameData at 20, loadResources at 12, initPlayer at 5.
				if (splashTimer < 25 && splashTimer >0 )
				{
					this.game.drawLoading(g, splashTimer, 25);
					g.drawImage(this.titleImage, 88, 15, Graphics.HCENTER | Graphics.TOP);
					switch(splashTimer)
					{
						case 5:
							System.out.println("loadthree");
							game.initPlayer();
							System.out.println("loadthree");
							break;
						case 12:
							System.out.println("loadtwo");
							this.game.loadResources();
							break;
						case 20:
							System.out.println("loadone");
							this.game.initGameData();
							break;
						case 24:
							if (this.moveImage != null) this.moveImage = null;
							if (this.logoImage != null) this.logoImage = null;
							if (this.coverImage != null) this.coverImage = null;
							if (this.spriteImage != null) this.spriteImage = null;
							GameScreen.sleep(40);
							break;
					}
				}
				// Skipping 25 makes the sequence wait there; select moves it to 24.
				if ((splashTimer > 0) && (splashTimer != 25)) {
					splashTimer -= 1;
				}
				// At timer 1 the decrement above reaches 0, so the main menu is entered in that
				// same render.
				if (splashTimer == 0) {
					setState(0);
				}
				break;
			case 0:
				drawMenu(g, inGame ? gameMenuItems : mainMenuItems);
				break;
			case 2:
				// Shows the chosen action's label and a back item. For example, subIndex 2 shows
				// gameMenuItems[3], "载  入". The count of two matches moveSelection for state 2.
				drawMenu(
						g,
						new String[] { gameMenuItems[(subIndex + 1)],
								"返回" });
				break;
			case 3:
				drawMenu(g, infoItems);
				break;
			case 4:
				g.setClip(0, 0, 128, 128);
				g.setColor(16770948);
				this.game.drawTextPanel(g, 2, 15, false);
				break;
			case 5:
				drawMenu(g, soundItems);
				break;
			case 6:
				g.setColor(255, 255, 255);
				g.drawString("游戏暂停", 64, 64, Graphics.HCENTER | Graphics.TOP);
				break;
			case 8:
				g.setColor(255, 255, 255);
				g.drawString("你挂了", 88, 64, Graphics.HCENTER | Graphics.TOP);
				g.drawString("左软键返回主菜单", 88, 80, Graphics.HCENTER | Graphics.TOP);
				break;
			case 11:
				this.game.drawTextPanel(g, 5, 20, false);
				g.drawString("结束游戏", 64, 86, Graphics.HCENTER | Graphics.TOP);
				g.drawImage(this.arrowLeft, 20, 86, Graphics.TOP | Graphics.LEFT);
			// Case 11 falls through into default, which does nothing.
			default:
		}
		dirty = false;
	}

	/**
	 * Rows are 22 pixels apart from y 50, with the selected row in a brighter colour. For
	 * selectedIndex 2 the text sits at y 94, the box spans y 92 to 114 between x 53 and 123, and
	 * both side lines run at y 104 out to the screen edges.
	 */
	public void drawMenu(Graphics g, String[] items) {
		g.drawImage(this.titleImage, 88, 15, Graphics.HCENTER | Graphics.TOP);
		for (int i = 0; i < items.length; i++) {
			if (i == selectedIndex) {
				g.setColor(15637768);
			} else {
				g.setColor(14583305);
			}
			g.drawString(items[i], 88, i * 22 + 50, Graphics.HCENTER | Graphics.TOP);
		}
		g.setColor(15637768);
		g.drawRect(53, selectedIndex * 22 + 50 - 2, 70,
				22);
		g.drawLine(0,
				selectedIndex * 22 + 50 + 10,
				52,
				selectedIndex * 22 + 50 + 10);
		g.drawLine(124,
				selectedIndex * 22 + 50 + 10,
				176,
				selectedIndex * 22 + 50 + 10);
	}

	public void moveSelection(int delta) {
		if (showingHelp) {
			this.game.scroll(delta);
			return;
		}

		// Item count for the current state. States without a case keep 1, so the index stays 0.
		int i = 1;
		switch (state) {
			case 0:
				i = inGame ? 7 : 5;
				break;
			case 2:
				i = 2;
				break;
			case 5:
				i = 2;
				break;
			case 3:
				i = 4;
				break;
			default:
				break;
		}
		// Adding the count before the modulo keeps the result non-negative. With 5 items, index 0
		// and delta -1 give (0 - 1 + 5) % 5 = 4, wrapping to the last item.
		selectedIndex = ((selectedIndex + delta + i) % i);
		dirty = true;
	}

	private void showHelp(String text) {
		this.game.showText(text, 165, 10);
		// Until closeHelp clears this, select ignores input and moveSelection scrolls the text.
		this.showingHelp = true;
	}

	public void select() {
		if (this.showingHelp) {
			return;
		}

		switch (state) {
			case -2:
				// Ends the splash pause at 25 and starts the loading phase.
				if (splashTimer == 25) splashTimer -= 1;
				break;
			case 0:
				// In-game items 1 to 3 map to subIndex 0 (restart), 1 (save) and 2 (load). The
				// main menu's load item opens subIndex 2 directly.
				if (inGame) {
					switch (selectedIndex) {
						case 0:
							resumeGame();
							break;
						case 1:
							openSubMenu(0);
							break;
						case 2:
							openSubMenu(1);
							break;
						case 3:
							openSubMenu(2);
							break;
						case 4:
							setState(3); // 关于
							break;
						case 5:
							setState(5); // 声音
							break;
						case 6:
							game.exitGame(); // 退出
							break;
						default:
							break;
					}
				} else {
					switch (selectedIndex) {
						case 0:
							if (this.game.resumeMusic) this.game.playMusic(0, -1);
							startGame();
							break;
						case 1:
							openSubMenu(2); // 载入
							break;
						case 2:
							setState(3); // 关于
							break;
						case 3:
							setState(5); // 声音
							break;
						case 4:
							game.exitGame(); // 退出
							break;
						default:
							break;
					}
				}
				break;
			case 2:
				switch (selectedIndex) {
					case 0:
						switch (subIndex) {
							case 0:
								startGame();
								break;
							case 1:
								game.saveGame();
								setState(0);
								break;
							case 2:
								// Loads only when a save exists: it resets, loads, marks the game
								// as running, enters -3, rebuilds stats and starts loading.
								// Otherwise it shows a message.
								if (this.game.hasSave()) {
									this.game.resetGame();
									this.game.loadGame();
									inGame = true;
									setState(-3);
									this.game.battleUi.initStats();
									this.game.startLoading();
								} else {
									game.showMessage("无存档");
								}
								break;
							default:
								break;
						}
						break;
					case 1:
						setState(0);
						break;
					default:
						break;
				}
				break;
			case 3:
				// Item 3 is back; items 0 to 2 index helpTexts directly.
				if (selectedIndex == 3) {
					setState(0);
				} else {
					showHelp(helpTexts[selectedIndex]);
				}
				break;
			case 5:
				switch (selectedIndex) {
				case 0:
					game.resumeMusic = true;

					setState(0);
					game.playMusic(0, -1);
					break;
				case 1:
					game.resumeMusic = false;

					game.stopAllMusic();
					setState(0);
					break;
				default:
					break;
				}
				break;
			case 6:
				resumeGame();
				if (game.resumeMusic) game.playMusic(0, -1);
				break;
			case 8:
				// Assigned directly rather than through setState, so selectedIndex keeps its
				// value; dirty is still set at the end.
				state = 0;
				inGame = false;
				game.clearMove();
				break;
			case 10:
				resumeGame();
				game.clearText();
				break;
			case 11:
				inGame = false;
				setState(0);
				game.clearText();
				break;
			default:
				break;
		}
		dirty = true;
	}

	/**
	 * Sets state directly to -3, as the load path does, then resets the game and starts loading.
	 */
	public void startGame() {
		inGame = true;
		state = -3;
		this.game.resetGame();
		this.game.startLoading();
		this.dirty = true;
		GameScreen.menu.addItemSilently(20, 2);
		GameScreen.menu.addItemSilently(22, 2);
	}

	/**
	 * Changes only GameScreen.state and the selection; this menu's own state is left as it was.
	 */
	public void resumeGame() {
		GameScreen.state = 0;
		selectedIndex = 0;
	}

	public void openSubMenu(int i) {
		subIndex = i;
		setState(2);
	}

	/**
	 * Every state change puts the selection back at the top and requests a redraw.
	 */
	public void setState(int i) {
		state = i;
		selectedIndex = 0;
		dirty = true;
	}

	/**
	 * Does nothing unless help text is showing.
	 */
	private void closeHelp() {
		if (showingHelp) {
			game.clearText();
			showingHelp = false;
			return;
		}
		return;
	}

	// key is a bit mask of the pressed key
	public boolean onKeyPressed(int keyCode,int key)
	{
		// The key is compared with single masks only, so a mask with several bits set falls to
		// default. The 16384 key closes help in every state except 8. It returns true for every
		// key.
		switch(key)
		{
			case GameCanvas.UP_PRESSED:
				moveSelection(-1);
				break;
			case GameCanvas.DOWN_PRESSED:
				moveSelection(1);
				break;
			case GameCanvas.FIRE_PRESSED:
				select();
				break;
			case 8192:
				select();
				break;
			case 16384:
				if (state != 8) 
				{
					closeHelp();
				}
				break;
			default:
				break;
		}
		return true;
	}
}
