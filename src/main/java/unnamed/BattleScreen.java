/*
 * Runs a turn-based battle between the hero and one monster. startBattle loads a monster picked at
 * random from the given ids. handleKey chooses an action from a four-entry command menu, update
 * advances frame counters that apply damage on fixed frames and pass the turn between the two
 * sides, and paint draws the current state every frame. Player stats sit in playerStats and are
 * rebuilt from level growth plus equipment, and monsterStats uses the same index layout. A win, a
 * loss or an escape ends in endBattle, which builds the result text and the rewards, and a fire
 * press on that screen leaves the battle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class BattleScreen {
	public GameScreen game;
	public Image battleBackground, menuBackground, gridCellOn, gridCellOff, gridCellWhite;
	public ArrowSprite monsterSprite; // 敌方怪兽sprite
	public ArrowSprite heroSprite, hitEffect, attackEffect; // 主人公sprite

	/**
	 * One animation frame row per monster id, so its row count must match monsterSizes and the
	 * number of monster images.
	 */
	public int[][] animFrames = { { 0, 0, 1, 1, 2, 2, 3, 3 }, { 0, 0, 1, 1, 2, 2, 3, 3 }, { 0, 0, 1, 2, 2, 3, 4, 4 }, { 0, 0, 1, 2, 2, 3, 4, 4 }, { 0, 0, 1, 1, 2, 2, 3, 3 }, { 0, 0, 1, 2, 2, 3, 4, 4 }, { 0, 0, 1, 2, 2, 3, 4, 4 } };
	/**
	 * Frame width and height per monster id; the height also serves as the anchor offset and
	 * places the damage popup above the monster.
	 */
	public int[][] monsterSizes = { { 34, 57 }, { 70, 39 }, { 66, 41 }, { 49, 39 }, { 74, 41 }, { 67, 54 }, { 80, 40 } };
	public int[] skillEffects = { 0, 1, 0, 2, 2, 0 }; // 技能对应的攻击特效动作
	public int frameCounter; // 动画帧

	public int state;
	public static final int stateCommand = 1;
	public static final int stateAttack = 2;
	public static final int stateMonsterAttack = 3;
	public static final int stateSkillList = 4; // 技能列表
	public static final int stateItemList = 5; // 物品列表
	public static final int stateResult = 6; // 战斗结算画面
	public static final int stateStart = 0; // 过渡状态,显示怪兽和战斗界面

	public int attackFrame; // 攻击的时候的动作帧
	public int flashTimer = 5; // 切入闪屏
	public int menuCursor; // 菜单的选择cursor

	public int battleResult;
	public static final int resultWin = 1;
	public static final int resultLose = 2;
	public static final int resultEscape = 3;

	/**
	 * Row 0 holds the hero's position and row 1 the monster's.
	 */
	public int[][] spritePositions = { { 110, 100 }, { 55, 85 } }; // 人物和怪兽的坐标

	public boolean canEscape; // 代表是否能够逃走

	// 结束message单开
	public String[] messages;
	public int messageCount;

	public int itemCursor, scrollOffset, itemCount = 1;
	public int[] itemIndices;

	public int selectedSkill; // -1 普通攻击 >=0是其他技能

	// data for player
	public static byte playerLevel = 1;
	public boolean playerAlive = true;
	public int currentExp; // 角色现在的经验值

	public static int expToNextLevel = 50; // 升到下一级所需的经验值// 50开始
	/**
	 * Five rows of base value and per-level gain, for playerStats indices 2 to 6 (max HP through
	 * defence).
	 */
	public byte[][] statGrowth;
	public final int statHp = 0; // 生命
	public final int statStamina = 1; // 体力
	public final int statMaxHp = 2; // 生命上限
	public final int statMaxStamina = 3; // 体力上限
	public final int statAttack = 4; // 攻击
	public final int statMagic = 5; // 魔攻
	public final int statDefence = 6; // 防御
	public int skillDamage; // 法术的攻击力

	public int[] playerStats; // 人物的属性数组
	/**
	 * Clamp rows of minimum and maximum, in the same order as statGrowth.
	 */
	public final int[][] statRanges; // 属性的范围
	/**
	 * Indexed by level minus one. It has 21 entries, so levels 1 to 21 have a threshold, and the
	 * last one is so large it is in practice out of reach.
	 */
	public int[] levelExpTable;

	public int animTick; // 攻击的时候的动作第几帧

	public int heroShake; // 主人公跳动
	public int remainingDamage; // 主人公收到攻击剩余的伤害值

	// data for monster
	public boolean monsterAlive = true;
	public int monsterId;
	public int expReward;
	public int[] monsterStats = new int[7];

	public int monsterShake; // 攻击的时候怪兽跳动

	public int popupTimer, popupValue, popupX, popupY; // 伤害数字的跳动

	public BattleScreen(GameScreen game) {
		statGrowth = new byte[][] { { 20, 10 }, { 20, 10 }, { 13, 3 }, { 5, 1 }, { 9, 2 } };
		statRanges = new int[][] { { 1, 999 }, { 0, 999 }, { 0, 999 }, { 0, 99 }, { 0, 99 } }; // 人物属性的范围
		levelExpTable = new int[] { 50, 80, 150, 200, 300, 370, 430, 550, 600, 800, 1000, 1200, 1500, 1800, 2100, 2500, 3000, 3500, 4000, 5000, 999999 };
		this.game = game;
		loadSprites(); // load attack and heroSprite
	}

	/**
	 * enemyIds must not be empty, since randomInt picks one index from its length. The monster's
	 * size and frame row come from monsterId, so loadMonster has to run before the sprite is
	 * built.
	 */
	public void startBattle(byte[] enemyIds, boolean escapeOK) {
		this.canEscape = escapeOK;
		loadMonster(enemyIds[GameScreen.randomInt(enemyIds.length)]);
		flashTimer = 5;
		// The battle opens straight on the command menu. stateStart is only entered after the hero
		// attacks.
		state = stateCommand;
		GameScreen.state = 3;
		frameCounter = 0;
		// the monster sprite
		monsterSprite = new ArrowSprite(monsterSizes[monsterId][0], monsterSizes[monsterId][1]);
		monsterSprite.addAnimation(animFrames[monsterId], 1);
		monsterSprite.setImage(GameScreen.loadImage("/res/boss/boss-" + (monsterId + 1) + ".png"));
		monsterSprite.setAnchor(15, monsterSizes[monsterId][1]); // 怪物的显示位置
		popupTimer = 0;
	}

	/**
	 * Loads every image and sprite that all battles share, once, from the constructor. heroSprite
	 * is cut from frames built out of the game's body data, and attackEffect gets three
	 * three-frame rows, chosen by skillEffects.
	 */
	public void loadSprites() {
		game.messageTimer = 0;
		menuBackground = GameScreen.loadImage("/res/warmenu.png");
		battleBackground = GameScreen.loadImage("/res/wb.png");
		attackEffect = new ArrowSprite(GameScreen.loadImage("/res/attackeffect.png"), 33, 39);
		attackEffect.setAnchor(15, 39);
		attackEffect.setAnimations(new int[][] { { 0, 0, 1 }, { 2, 3, 4 }, { 5, 6, 7 } }, new int[] { 2, 2, 2 });
		heroSprite = new ArrowSprite(GameScreen.createFrame(2, game.bodyFrames, game.mainData), 40, 50);
		heroSprite.setAnimations(new int[][] { { 0, 1, 2, 2, 2, 2, 2, 2 }, { 0, 1, 2, 3, 4, 4, 4, 4 } }, new int[] { 1, 2 });
		heroSprite.setAnchor(19, 50);
		hitEffect = new ArrowSprite(GameScreen.loadImage("/res/affect.png"), 47, 51);
		hitEffect.addAnimation(new int[] { -1, -1, 0, 1, 2, 2, 2, 2 }, 1);
		hitEffect.setAnchor(40, 50); // 人物打仗的时候显示的影响位置
		gridCellOn = GameScreen.loadImage("/res/PNG24.png");
		gridCellOff = GameScreen.loadImage("/res/PNG24-0.png");
		gridCellWhite = GameScreen.loadImage("/res/P24-white.png");
	}

	/**
	 * Clears the 176x208 screen, draws the background and HUD, then the sprites for the current
	 * state, and last the damage popup so that it sits on top.
	 */
	public void paint(Graphics g) {

		g.setColor(0, 0, 0); // 涂背景色 init black background
		g.fillRect(0, 0, 176, 208);
		g.drawImage(battleBackground, 0, 2, 0);

		game.drawHud(g);
		if (flashTimer > 0) {
			flashTimer--;
		}
		switch (state) {
			case stateStart: {  //显示怪兽的出现画面
				// hero
				drawHero(g, spritePositions[0][0], spritePositions[0][1], game);
				// monster
				drawMonster(g, spritePositions[1][0], spritePositions[1][1], game);
				break;
			}
			case stateCommand: {
				// hero
				drawHero(g, spritePositions[0][0], spritePositions[0][1], game);    //主人公
				// menu
				g.setColor(12191459);  //menu 背景色
				g.drawImage(menuBackground, 1, 135, 0);
				g.setColor(255, 255, 255); // menu cursor
				// The menu icons are 23 pixels apart, so the white frame moves with menuCursor
				// across the four entries.
				g.drawRect(menuCursor * 23, 135, 22, 22);

				// monster
				drawMonster(g, spritePositions[1][0], spritePositions[1][1], game);
				break;
			}
			case stateAttack: {
				drawMonster(g, spritePositions[1][0], spritePositions[1][1], game);
				// animTick advances once per paint rather than per update, so the hero's attack
				// motion follows the drawing rate.
				drawPlayer(g, spritePositions[0][0], spritePositions[0][1], animTick);
				animTick++;
				// A normal attack sets attackFrame to -1, so only skills draw the effect over the
				// monster.
				if (attackFrame >= 0) {
					attackEffect.draw(g, spritePositions[1][0], spritePositions[1][1], attackFrame);
					attackEffect.nextFrame();
				}
				break;
			}
			case stateMonsterAttack: {  // 怪兽攻击时的画面而不是怪兽出现时的场面
				// Monster frames 10 to 18 play the lunge, with drawMonsterSprite counting frame 0
				// to 8. Outside that window the idle pose is shown.
				if (frameCounter < 10 || frameCounter >= 19) {
					// monster
					drawMonster(g, spritePositions[1][0], spritePositions[1][1], game);
					// hero
					drawHero(g, spritePositions[0][0], spritePositions[0][1], game);
				} else {
					// monster
					drawMonsterSprite(g, spritePositions[1][0], spritePositions[1][1], frameCounter - 10);    //不同怪兽的effect
					// hero
					drawHero(g, spritePositions[0][0], spritePositions[0][1], game);
				}
				break;
			}
			case stateSkillList: {
				// hero
				drawHero(g, spritePositions[0][0], spritePositions[0][1], game);
				// monster
				drawMonster(g, spritePositions[1][0], spritePositions[1][1], game);

				GameScreen.menu.drawItemList(g, 1, itemCursor, scrollOffset, itemIndices);
				GameScreen.menu.tabTitleSprite.drawAtOrigin(g, 36, 16, 2);
				break;
			}
			case stateItemList: {
				// hero
				drawHero(g, spritePositions[0][0], spritePositions[0][1], game);
				// monster
				drawMonster(g, spritePositions[1][0], spritePositions[1][1], game);
				GameScreen.menu.drawItemList(g, 0, itemCursor, scrollOffset, itemIndices);

				if (itemIndices.length > 0) {
					// The detail panel appears only when the cursor lies within the list and the
					// highlighted item still has a count above zero.
					if ((itemCursor) < itemIndices.length && (GameScreen.menu.counts[(itemIndices[itemCursor])]) > 0)
						// 如果物品的数量为0，则不显示其属性
						GameScreen.menu.drawItemDetails(g, itemIndices[(itemCursor)], GameScreen.menu, 0);
					if ((GameScreen.menu.counts[(itemIndices[itemCursor])]) != 0)
						game.drawButtons(g, 7, -1, 194);
				}

				GameScreen.menu.tabTitleSprite.drawAtOrigin(g, 36, 16, 3);
				game.drawButtons(g, -1, 4, 194);
				break;
			}
			case stateResult: { // 战斗结算画面
				// monster
				drawMonster(g, spritePositions[1][0], spritePositions[1][1], game);

				// hero
				drawHero(g, spritePositions[0][0], spritePositions[0][1], game);

				// menu
				for (int x = 0; x < 7; x++) {
					for (int y = 0; y < 8; y++) {
						if (battleResult == resultWin)
							g.drawImage(gridCellOn, 30 + 16 * x, 20 + 16 * y, 0);
						else
							g.drawImage(gridCellOff, 30 + 16 * x, 20 + 16 * y, 0);
					}
				}
				
				g.setColor(0XFFFFFF);
				// Result lines are drawn 20 pixels apart, starting at the top of the panel.
				for (int i = 0; i < this.messageCount; i++) {
					g.drawString(this.messages[i], 30, 20+20*i, 0);

				}
				break;
			}
			default:
				break;
		}
		drawPopup(g);
	}

	/**
	 * Advances the frame counters for the timed states. The list and result states wait for keys
	 * instead.
	 */
	public void update() {
		switch (state) {
			case stateStart: {
				frameCounter++;
				// When the count reaches 30 the monster takes its turn. After a hero attack the
				// count restarts at 28, so the counterattack follows two updates later.
				if (frameCounter >= 30) {
					frameCounter = 0;
					state = stateMonsterAttack;
				}
				break;
			}
			case stateAttack: {   //主角攻击怪兽
				// Damage lands on frame 4, midway through the 8-frame attack animation.
				if (frameCounter == 4) {
					damageMonster(useSkill(selectedSkill));
				}
				frameCounter++;
				if (frameCounter >= 8) {    //主角攻击完后,应该是停留一段时间
					state = stateStart;
					frameCounter = 28;
					// The win check comes after the state change, so endBattle's stateResult
					// overrides the return to stateStart.
					if(!monsterAlive) {
						System.out.println("monster dont alive");
						endBattle(resultWin);
					}
				}
				break;
			}
			// The monster hits on frame 14 and the turn returns to the player on frame 19. Using
			// an item starts this count at -10, which puts the hit 24 updates later.
			case stateMonsterAttack: {
				frameCounter++;
				if (frameCounter == 14)
					damagePlayer(monsterStats[statAttack]);
				if (frameCounter == 19) {
					state = stateCommand;
					if(!playerAlive) {
						endBattle(resultLose);
					}
				}
				break;
			}
			case stateSkillList: {
				break;
			}
			case stateItemList: {
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * battleResult is set before showResult, because showResult reads the field and not its
	 * argument.
	 */
	public void endBattle(int result) {
		state = stateResult;
		battleResult = result;
		frameCounter = 0; 
		showResult(battleResult);
	}

	private void showResult(int result) {
		System.out.println("in countafterwar");
		
		this.messages = new String[10];
		int i = 0;
		messages[i++] = (battleResult == resultWin)?"\u6218\u6597\u80dc\u5229":(battleResult == resultLose)?"\u6218\u6597\u5931\u8d25":"\u9003\u79bb\u6210\u529f"; 
		messageCount = i;
		if (battleResult == resultWin) {
			messages[messageCount] = "\u83b7\u5f97"+ expReward +"\u70b9\u7ecf\u9a8c\u503c";
			if (gainExp(expReward)) {
				messageCount++;
				messages[messageCount] = "\u606d\u559c\u4f60\u5347\u7ea7\u5566";
				// Reaching levels 2 to 6 teaches skill ids 1 to 5 and marks them learned in the
				// menu.
				switch (playerLevel) {
					case 2:
					case 3:
					case 4:
					case 5:
					case 6: {
						messageCount++;
						messages[messageCount] ="\u5b66\u4f1a" + GameScreen.gameData.skillNames[playerLevel - 1];
						GameScreen.menu.learnedSkills[playerLevel - 1] = 1;
						break;
					}
					default:
						break;
				}
			}
			// The money bound grows with monsterShake. When it is 0 the amount is drawn below 10,
			// and a zero roll adds no money line.
			int gold = GameScreen.randomInt((monsterShake + 1) * 10);
			if (gold > 0) {
				addMoney(gold);
				messageCount++;
				messages[messageCount] = "\u83b7\u5f97" + gold + "\u6587\u94b1";
			}
			// Picks a random entry from the monster's drop row. A negative entry means no drop,
			// and otherwise there is a 50 percent chance, with the stack capped at 99.
			int item = GameScreen.gameData.drops[monsterId][GameScreen.randomInt(GameScreen.gameData.drops[monsterId].length)];
			if (item >= 0 && GameScreen.chance(50)) {
				GameScreen.menu.counts[item]++;
				if (GameScreen.menu.counts[item] > 99)
					GameScreen.menu.counts[item] = 99;
				messageCount++;
				messages[messageCount] = "\u83b7\u5f97"+GameScreen.gameData.itemNames[item];
			}
			
			messageCount++;
		}
		System.out.println("out countafterwar");
	}

	/**
	 * Left and right pass -2 and 2, and integer division turns these into a step of -1 or +1 on
	 * the wrapping four-entry command menu. Up and down pass -1 and 1, which divide to 0 and leave
	 * that menu alone.
	 */
	public void moveCursor(int cursor) {
		if (state == BattleScreen.stateCommand) {
			menuCursor = (menuCursor + 4 + cursor / 2) % 4;
		} // end if
		// In the lists the cursor is clamped to 0 through itemCount-1. scrollOffset follows it so
		// that the cursor stays inside a five-row window.
		if (state == BattleScreen.stateSkillList || state == BattleScreen.stateItemList) {
			if (cursor == -1 && itemCursor > 0) {
				itemCursor--;
				if ((itemCursor - scrollOffset) < 0) {
					scrollOffset--;
				}
				System.out.println(scrollOffset);
			} else if (cursor == 1 && (itemCursor < itemCount - 1)) {
				itemCursor++;
				if ((itemCursor - scrollOffset) >= 5) {
					scrollOffset++;
				}
				System.out.println(scrollOffset);
			}
		}
	}

	/**
	 * Runs when fire is pressed on the result screen. It drops the monster sprite, restores
	 * playerAlive and returns control to the map state. A loss instead moves the game to other
	 * GameScreen and TitleMenu states.
	 */
	public void endMonsterFight() { // 确定行为之后状态变化
		monsterSprite = null; // 消除怪兽spite
		GameScreen.sleep(50);
		state = stateCommand;
		GameScreen.state = 0;
		playerAlive = true;
		if (battleResult == resultLose) {
			GameScreen.state = 1;
			TitleMenu.state = 8;
			GameScreen.playerLocked = false;
		} // end if
	}

	/**
	 * Arrow keys move the cursor. Fire confirms a command, a skill or the result screen, code 8192
	 * uses the highlighted item and code 16384 backs out of a list. It always reports the key as
	 * handled.
	 */
	public boolean handleKey(int keys, int keyCode) {
		switch (keyCode) {
			case GameCanvas.UP_PRESSED: {
				moveCursor(-1);
				break;
			}
			case GameCanvas.LEFT_PRESSED: {
				moveCursor(-2);
				break;
			}
			case GameCanvas.RIGHT_PRESSED: {
				moveCursor(2);
				break;
			}
			case GameCanvas.DOWN_PRESSED: {
				moveCursor(1);
				break;
			}
			case GameCanvas.FIRE_PRESSED: {
				if (state == stateCommand) {
					switch (menuCursor) {
						case 0: { // 普通攻击
							selectedSkill = -1;
							attackFrame = -1;
							state = stateAttack;
							frameCounter = 0;
							animTick = 0;
							break;
						}
						case 1: {
							state = stateSkillList;
							// Skills come from learnedSkills over the index range 0 to 6, and
							// items come from counts over the range from 20 to its end.
							itemIndices = GameScreen.menu.filterIndices(GameScreen.menu.learnedSkills, 0, 6);
							itemCount = itemIndices.length;
							itemCursor = 0;
							scrollOffset = 0;
							break;
						}
						case 2: {
							state = stateItemList;
							itemIndices = GameScreen.menu.filterIndices(GameScreen.menu.counts, 20, GameScreen.menu.counts.length);
							itemCount = itemIndices.length;
							itemCursor = 0;
							scrollOffset = 0;
							break;
						}
						case 3: {
							// When escape is not allowed, the press does nothing and the menu
							// stays open.
							if (canEscape) {
								endBattle(resultEscape);
							}
							break;
						}
						default:
							break;
					}
				} else if (state == stateSkillList) {
					// A skill the player cannot afford is ignored and the list stays open.
					// useSkill checks the cost again when the damage is applied.
					if (playerStats[statStamina] >= GameScreen.gameData.skillCost[itemIndices[itemCursor]]) {
						selectedSkill = itemIndices[itemCursor];
						// skillEffects is indexed by skill id and picks the row of
						// attackEffect frames; a normal attack uses -1, which paint skips.
						attackFrame = skillEffects[selectedSkill];
						frameCounter = 0;
						state = stateAttack;
						animTick = 0;
					}
				} else if (state == stateResult) {
					endMonsterFight();
				}
				break;
			}
			case 8192: {
				if (state == stateItemList && itemCursor<itemIndices.length) {
					GameScreen.menu.useItem(itemIndices[itemCursor]);
					// Using an item takes up the turn: the monster attacks next, after a longer
					// wind-up.
					state = stateMonsterAttack;
					frameCounter = -10;
				}
				break;
			}
			case 16384: {
				if (state == stateSkillList || state == stateItemList) {
					state = stateCommand;
				}
				break;
			}
			default:
				break;
		}
		return true;
	}

	// -------------------------------------------
	public void resetPlayer() {
		playerLevel = 1;
		currentExp = 0;
		playerStats = new int[7];
		initStats();
	}

	public void initStats() { // 初始化人的各项参数
		playerAlive = true;
		recalcStats();
		resetHp();
		resetMp();
	}

	public void resetHp() {// 恢复人的生命值
		playerStats[statHp] = playerStats[statMaxHp];
	}

	public void resetMp() { // 恢复人的体力值
		playerStats[statStamina] = playerStats[statMaxStamina];
	}

	/**
	 * Each derived stat is its base plus (level-1) times its growth. At level 3, for example, max
	 * HP is 20+2*10=40 and attack is 13+2*3=19. The next threshold is read using the static
	 * playerLevel.
	 */
	public void loadLevelStats(int level) {
		for (int i = 0; i < 5; i++) {
			playerStats[i + 2] = statGrowth[i][0] + (level - 1) * statGrowth[i][1];
		}
		expToNextLevel = levelExpTable[playerLevel - 1];
		skillDamage = 0;
	}

	/**
	 * statType 0 restores HP and 1 restores stamina, capped at the matching maximum. The value is
	 * shown as a positive popup above the hero.
	 */
	public void restore(int statType, int value) {
		playerStats[statHp + statType] = playerStats[statHp + statType] + value;
		if (playerStats[statHp + statType] > playerStats[statMaxHp + statType]) {
			playerStats[statHp + statType] = playerStats[statMaxHp + statType];
		}
		showPopup(value, spritePositions[0][0], spritePositions[0][1] - 55);
	}

	public int getExpPercent() {
		// With 20 exp toward an 80 threshold this returns 25.
		return (currentExp * 100) / expToNextLevel;
	}

	public int getStatPercent(int type) {
		// HP can drop below zero in damagePlayer, so a negative percent is clamped to 0.
		int p = (playerStats[statHp + type] * 100) / playerStats[statMaxHp + type];
		if (p < 0) {
			return 0;
		}
		return p;
	}

	/**
	 * Equipment bonuses are added to the level values for each of the four slots holding an item
	 * (index >= 0). The totals are then clamped to statRanges, so a negative bonus can never push
	 * max HP below 1.
	 */
	public void recalcStats() {
		loadLevelStats(playerLevel);
		for (int i = 0; i < 4; i++) {
			if (GameScreen.menu.equiped[i] >= 0) {
				for (int n = 0; n < 5; n++) {
					playerStats[n + 2] = (playerStats[n + 2] + GameScreen.menu.getStat(GameScreen.menu.equiped[i], n));
				}
			}
		}
		for (int i = 0; i < 5; i++) {
			if (playerStats[i + 2] > statRanges[i][1]) { // 数据不超过最大
				playerStats[i + 2] = statRanges[i][1];
			}
			if (playerStats[i + 2] < statRanges[i][0]) {// 数据不低于最小
				playerStats[i + 2] = statRanges[i][0];
			}
		} // end for update stats
	}

	/**
	 * Any experience above the threshold carries over, and HP and stamina are refilled after the
	 * new maximums are computed.
	 */
	public void levelUp() {
		playerLevel++;
		currentExp = (currentExp - expToNextLevel);
		expToNextLevel = levelExpTable[playerLevel - 1];
		recalcStats();
		resetHp();
		resetMp();
	}

	/**
	 * Draws the hero's attack for ticks 0 to 7. A skill uses animation 0 and a normal attack uses
	 * 1 along with the hit effect. On ticks 2 to 6 of a normal attack the hero is drawn 40 pixels
	 * left and 5 down, toward the monster.
	 */
	public void drawPlayer(Graphics graphics, int x, int y, int tick) {
		if (tick < 8) { // 主角攻击时候的跳动
			// hero
			int anim = (attackFrame >= 0) ? 0 : 1;
			if (tick == 0) { // show mainBattle attack action
				// Tick 0 rewinds both hero rows and the hit effect, so that each attack plays from
				// its first frame.
				heroSprite.resetFrame(0);
				heroSprite.resetFrame(1);
				hitEffect.resetFrame(0);
			}
			if (tick >= 2 && tick <= 6 && anim == 1) {
				heroSprite.draw(graphics, x - 40, y - 5, anim);
				if (anim == 1) {
					hitEffect.draw(graphics, x - 40, y - 5, 0);
				}
			} else {
				heroSprite.draw(graphics, x, y, anim);
				if (anim == 1) {
					hitEffect.draw(graphics, x, y, 0);
				}
			}
			heroSprite.nextFrameAt(anim);
			hitEffect.nextFrameAt(0);
		}
	}

	/**
	 * The idle pose is rewound to frame 0 on every call. A nonzero heroShake moves the hero right
	 * by that many pixels for one frame.
	 */
	public void drawHero(Graphics graphics, int x, int y, GameScreen parent) {
		heroSprite.resetFrame(0);
		if (playerAlive) {
			heroSprite.draw(graphics, x + (heroShake > 0 ? heroShake : 0), y, 0);
		}
		if (heroShake > 0) {
			heroShake--;
		}
	}

	public void damagePlayer(int attack) {
		remainingDamage = attack;// 敌人攻击值
		// Defence absorbs a random amount between half its value and its full value, and never
		// more than the attack. With attack 20 and defence 8 the absorbed part lies from 4 to 8,
		// leaving from 12 to 16 damage. A result of 0 draws the text popup in place of a number.
		int damage = GameScreen.randomRange(playerStats[statDefence] / 2, playerStats[statDefence]);// 防御抵消的伤害
		if (damage > attack) {
			damage = attack;
		}
		remainingDamage = remainingDamage - damage;
		if (remainingDamage < 0) {
			remainingDamage = 0;
		}
		playerStats[statHp] = playerStats[statHp] - remainingDamage;
		if (remainingDamage > 0) {
			heroShake = 1;
		}
		showPopup(-remainingDamage, spritePositions[0][0], spritePositions[0][1] - 50);

		if (playerStats[statHp] <= 0) {
			playerAlive = false;
		}
	}

	/**
	 * The experience check still runs at level 20 and above. Only one level is gained per call,
	 * even when the amount passes more than one threshold. For example, at level 1 with 40 exp,
	 * gaining 30 reaches level 2 with 20 exp and a next threshold of 80.
	 */
	public boolean gainExp(int exp) {
		if (playerLevel < 20) // 满级后不再获得经验值
		{
			currentExp = currentExp + exp;
		}
		if (currentExp >= expToNextLevel) {
			levelUp();
			return true;
		}
		return false;
	}

	/**
	 * GameScreen.gold is capped at 9999.
	 */
	public void addMoney(int amount) {
		GameScreen.gold += amount;
		if (GameScreen.gold > 9999)
			GameScreen.gold = 9999;
	}

	/**
	 * A skill id of -1, or too little stamina, falls back to the plain attack stat. Otherwise the
	 * cost is paid and the skill's power is added. The result is also kept in skillDamage.
	 */
	public int useSkill(int skill) {
		System.out.println("skill==" + skill);
		int cost = 0;
		int effect = 0;
		if (skill >= 0) {
			cost = GameScreen.gameData.skillCost[skill];
			effect = GameScreen.gameData.skillPower[skill];
		}

		if (skill >= 0 && playerStats[statStamina] >= cost) {
			playerStats[statStamina] = playerStats[statStamina] - cost;
			skillDamage = playerStats[statAttack] + effect;// 法术攻击值
		} else {
			skillDamage = playerStats[statAttack];// 普通攻击值
		}
		return skillDamage;
	}

	// -------------------------------------------
	public void loadMonster(int dataIndex) {
		System.out.println("in monster");
		monsterId = dataIndex;
		// data[0] holds max HP above bit 12 and max stamina in the low 12 bits. For example,
		// (100<<12)|50 gives 100 and 50.
		int[] data = GameScreen.gameData.monsterData[monsterId];
		monsterStats[statMaxHp] = data[0] >> 12;
		monsterStats[statMaxStamina] = data[0] & 4095;
		// data[1] packs attack above bit 16, magic in bits 8-15 and defence in the low byte;
		// e.g. 0x00140A05 gives attack 20, magic 10, defence 5.
		monsterStats[statAttack] = data[1] >> 16;
		monsterStats[statMagic] = (data[1] & 65280) >> 8;
		monsterStats[statDefence] = data[1] & 255;
		monsterStats[statHp] = monsterStats[statMaxHp];
		monsterStats[statStamina] = monsterStats[statMaxStamina];
		// The reward is data[2] without its low four bits, so 800 yields 50 exp.
		expReward = data[2] >> 4;

		monsterAlive = true;
	}

	/**
	 * Like drawHero, but a shake moves the monster left, away from the hero.
	 */
	public void drawMonster(Graphics graphics, int x, int y, GameScreen parent) {
		monsterSprite.resetFrame(0);
		if (monsterAlive) {
			monsterSprite.draw(graphics, x - (monsterShake > 0 ? monsterShake : 0), y, 0);
		}
		if (monsterShake > 0) {
			monsterShake--;
		}
	}

	public void drawMonsterSprite(Graphics graphics, int x, int y, int frame) {
		if (frame == 0) {
			monsterSprite.resetFrame(0);
		}
		// On frames 2 to 6 the monster is drawn 20 pixels right and 5 down, toward the hero, and
		// the frame is advanced on each call.
		if (frame < 2 || frame > 6) { // 攻击动作中间几帧向前冲
			monsterSprite.draw(graphics, x, y, 0);
		} else {
			monsterSprite.draw(graphics, x + 20, y + 5, 0);
		}
		monsterSprite.nextFrameAt(0);
	}

	public void showPopup(int value, int x, int y) { // 显示跳动的数值
		// positive number is a restored value
		// negative number is damage
		popupTimer = 6;
		popupValue = value;
		popupX = x;
		popupY = y;
	}

	/**
	 * The popup is drawn at popupY plus the remaining timer, so over its six frames it rises one
	 * pixel per frame. Positive and negative values are drawn in different number styles, chosen
	 * by the last argument.
	 */
	public void drawPopup(Graphics graphics) {
		if (popupTimer > 0) {
			if (popupValue == 0) {
				graphics.setColor(0);
				graphics.drawString("\u8eb2\u907f", popupX, popupY + popupTimer, 0);
			} else if (popupValue > 0) {
				game.drawNumber(graphics, popupValue, popupX + 5, popupY + popupTimer, 0, 1);
			} else {
				game.drawNumber(graphics, popupValue, popupX + 5, popupY + popupTimer, 0, 0);
			}
			popupTimer--;
		}
	}

	public void damageMonster(int attack) {
		System.out.println("monster been touch " + attack);
		// Damage is attack minus the monster's defence, floored at 0. An attack of 19 against
		// defence 5 deals 14. The popup sits 15 pixels above the top of the monster's frame.
		int damage = attack - monsterStats[statDefence];
		if (damage < 0) {
			damage = 0;
		}
		monsterStats[statHp] = monsterStats[statHp] - damage;
		showPopup(-damage, spritePositions[1][0] - 15, -15 + spritePositions[1][1] - monsterSizes[monsterId][1]);

		if (damage > 0) {
			monsterShake = 1;
		}
		if (monsterStats[statHp] <= 0) {
			monsterAlive = false;
		}
	}
	// -----------------------------------------
}
