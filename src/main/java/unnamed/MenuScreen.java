/*
 * Holds the inventory, equipment and skill state behind an in-game menu and a shop, and draws
 * their panels. counts[i] is the number of item i held, equiped[slot] holds an item index or -1,
 * and itemList is the list of indices that cursor and startIndex walk. listBag, filterIndices and
 * setShopList rebuild that list. handleMenuKey and handleShopKey turn key bits into tab and cursor
 * moves, confirm, buying or selling. Item stats are unpacked from GameScreen.gameData.itemStats,
 * and equipping or using an item calls back into game.battleUi.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class MenuScreen {
	/* metrics */
	public byte slotCount = 26;
	/**
	 * Four slots, one per group of five equipment indices (see setEquipment). reset marks every
	 * slot -1 for empty; until then the entries are 0.
	 */
	public int equiped[] = new int[4];
	public int counts[] = new int[26]; /* bag */
	/* 技能标记，值大于0的项出现在技能列表中 */
	public int learnedSkills[] = { 1, 1, 1, 1, 1, 1 };
	public ArrowSprite itemSprite;
	public ArrowSprite tabTitleSprite;
	public Image moneyImg;
	public static int oldComp = 0;
	public GameScreen game;
	/**
	 * Tabs are numbered 0 for equipment, 1 for stats, 2 for skills and 3 for the bag, and they
	 * cycle in that order.
	 */
	public final byte bagTab = 3;
	public final byte equipTab = 0;
	public final byte skillTab = 2;
	public int cursor = 0;
	public int currentTab = 0;
	public int[] itemList;
	public int listLen;
	/**
	 * Index of the first list entry shown. The list panel shows up to five rows starting here.
	 */
	public int startIndex = 0;

	public MenuScreen(GameScreen game) {
		this.game = game;

		// Icons are 25x25 cells, numbered row by row across the sheet by drawAtOrigin.
		itemSprite = new ArrowSprite(
				GameScreen.createFrame(3, game.bodyFrames, game.mainData), 25, 25);
		// Title cells are 29x15. Cells 0 to 3 label the tabs, cell 4 labels the sell panel and
		// cell 5 the buy panel.
		tabTitleSprite = new ArrowSprite(
				GameScreen.loadImage("/res/title/bagtitle.png"), 29, 15);
		moneyImg = GameScreen.loadImage("/res/gold.png");
	}

	/**
	 * Stats 0 and 1 are sent to battleUi.restore as kinds 0 and 1. The count drops without a
	 * check, so callers must make sure counts[index] > 0, as confirm does.
	 */
	public void useItem(int index) {
		if (this.getStat(index, 0) != 0) {
			game.battleUi.restore(0, this.getStat(index, 0));
		}
		if (this.getStat(index, 1) != 0) {
			game.battleUi.restore(1, this.getStat(index, 1));
		}
		counts[index]--;
	}

	public int getStat(int index, int stat) {

		// itemStats[index][0] packs attributes 0 to 2 in bits 16 and up, 8 to 15, and 0 to 7.
		// Word [1] packs attributes 3 and 4 the same way, and attribute 5 is always 0. Example:
		// 0x0A0305 gives 10, 3 and 5.
		switch (stat) {
		case 0:
			return GameScreen.gameData.itemStats[index][0] >> 16;
		case 1:
			return (GameScreen.gameData.itemStats[index][0] & 0xff00) >> 8;
		case 2:
			return GameScreen.gameData.itemStats[index][0] & 0xff;
		case 3:
			return GameScreen.gameData.itemStats[index][1] >> 16;
		case 4:
			return (GameScreen.gameData.itemStats[index][1] & 0xff00) >> 8;
		case 5:
			return 0;
		}
		return 0;
	}

	public void drawItemIcon(Graphics g, int x, int y, int index) {
		itemSprite.drawAtOrigin(g, x, y, index);
	}

	/**
	 * Sets the new-game state: an empty bag of slotCount entries, every slot empty, and only skill
	 * 0 learned.
	 */
	public void reset() {
		counts = null;
		counts = new int[slotCount];
		equiped = new int[] { -1, -1, -1, -1 };
		learnedSkills = new int[] { 1, 0, 0, 0, 0, 0 };
	}

	/**
	 * Returns true only when havetoPay is true and at least count are held. For example, holding 3
	 * with count 3 gives true, and any false havetoPay gives false.
	 */
	public boolean checkEnough(int index, int count, boolean havetoPay) {
		if (havetoPay) {
			if (counts[index] >= count) {
				return true;
			}
		}
		return false;
	}

	public boolean setEquipment(int index) {
		// Items 0 to 4 go to slot 0, 5 to 9 to slot 1, and so on, so item 12 goes to slot 2.
		int dst = index / 5;
		if (equiped[dst] == -1) {
			equiped[dst] = index;
			counts[index]--;
		} else {
			// The item being replaced goes back to the bag. Equipping item 7 over item 5 gives
			// counts[5]++ and counts[7]--, while re-equipping the same item leaves its count
			// unchanged.
			counts[equiped[dst]]++;
			equiped[dst] = index;
			counts[index]--;
		}
		game.battleUi.recalcStats();
		return true;
	}

	/**
	 * index is a slot, not an item, and the slot must hold an item (equiped[index] >= 0), as
	 * confirm checks; otherwise counts[-1] throws.
	 */
	public boolean removeEquipment(int index) {
		counts[equiped[index]]++;
		equiped[index] = -1;
		game.battleUi.recalcStats();
		return true;
	}

	public void setShopList(int shop) {
		// itemList refers to the shopLists row itself, not a copy.
		itemList = GameScreen.gameData.shopLists[shop];
		cursor = 0;
		startIndex = 0;
	}

	/**
	 * After this, itemList holds every item index with a positive count, in ascending order.
	 */
	public void listBag() {
		/* collapse counts */
		itemList = filterIndices(counts, 0, counts.length);
		cursor = 0;
		startIndex = 0;

	}

	public void drawBuyPanel(Graphics g) {
		// List type 2 shows every entry with its count, and detail type 1 shows the full price.
		drawItemList(g, 2, cursor, startIndex, itemList);
		// Guards an empty list, where cursor 0 is already past the end.
		if (cursor < itemList.length) {
			drawItemDetails(g, itemList[cursor], GameScreen.menu, 1);
		}
		game.drawButtons(g, 2, 4, 194);
		tabTitleSprite.drawAtOrigin(g, 42, 16, 5);
		this.drawItemInfo(g, 110, 25);
	}

	public void drawSellPanel(Graphics g) {
		drawItemList(g, 0, cursor, startIndex, itemList);
		if (cursor < itemList.length) {
			drawItemDetails(g, itemList[cursor], GameScreen.menu, 2);
		}
		game.drawButtons(g, 3, 4, 194);
		tabTitleSprite.drawAtOrigin(g, 42, 16, 4);
		this.drawItemInfo(g, 110, 25);
	}

	public void drawItemInfo(Graphics g, int x, int y) {
		g.setColor(0xffffff);
		// The coin's bottom right corner is at (x, y - 3).
		g.drawImage(moneyImg, x, y - 3, Graphics.BOTTOM | Graphics.RIGHT);
		game.drawNumber(g, GameScreen.gold, x, y - 12, 0, 1);
	}

	/**
	 * Count is capped at 999. Holding 998, adding 1 is allowed, while adding 2 gives 1000 and
	 * reports full.
	 */
	public boolean isCountFull(int index, int t) {
		boolean full = false;
		if ((counts[index] + t) > 999) {
			System.out.println("full");
			full = true;
		}

		return full;
	}

	public boolean purchaseItem(int index, int t) {
		// itemStats[index][2] is the unit price. Gold is taken only after addItem succeeds, so a
		// purchase refused by the 999 cap costs nothing. Example: price 30, t 2, gold 100 leaves
		// gold 40.
		if (GameScreen.gameData.itemStats[index][2] * t <= GameScreen.gold) {
			if (this.addItem(index, t)) {
				GameScreen.gold = GameScreen.gold
						- GameScreen.gameData.itemStats[index][2] * t;
				return true;
			}
		}
		return false;
	}

	/**
	 * Same as addItem but shows no message.
	 */
	public boolean addItemSilently(int index, int t) {
		if (isCountFull(index, t)) {
			return false;
		}
		counts[index] += t;
		return true;
	}

	public boolean addItem(int index, int t) {
		if (isCountFull(index, t)) {
			return false;
		}
		counts[index] += t;
		game.showMessage(new StringBuffer("得到").append(GameScreen.gameData.itemNames[index]).append(t).append("个").toString());
		return true;
	}

	/* okay to clean up bag/counts */
	public void removeItem(int index, int t) {
		// No lower bound is checked here; sellItem checks the count before calling.
		counts[index] -= t;
	}

	public void sellItem(int index, int t) {
		if (counts[index] >= t) {
			// Sale value is a quarter of the price, multiplied before dividing in integer math:
			// price 30 and t 3 gives 90/4 = 22.
			GameScreen.gold += GameScreen.gameData.itemStats[index][2] * t / 4;
			removeItem(index, t);
		}
	}

	public void drawEquip(Graphics g) {
		drawPanel(g, true, cursor, cursor, 4);
		g.setColor(0xffffff);
		for (int i = 0; i < GameScreen.gameData.slotNames.length; i++) {
			// One row per slot name, at y 32 + 22*i, lining up with the bars drawn by drawPanel.
			g.drawString(
					new StringBuffer()
							.append(GameScreen.gameData.slotNames[i])
							.append(equiped[i] >= 0 ? new StringBuffer()
									.append("　")
									.append(GameScreen.gameData.itemNames[equiped[i]])
									.toString() : "")
							.toString(), 40, i * 22 + 32, 0);
			if (i == cursor && equiped[i] >= 0) {
				drawItemDetails(g, equiped[i], GameScreen.menu, 0);
			}
		}

		if (equiped[cursor] >= 0) {
			game.drawButtons(g, 6, 4, 194);
		} else {
			game.drawButtons(g, -1, 4, 194);
		}
	}

	public void drawItemDetails(Graphics g, int index, MenuScreen ms, int type) {
		game.drawTextBox(g);

		int icon = 0;
		// Indices below 20 are equipment, with five indices sharing an icon (12 gives icon 2).
		// Higher indices each have their own icon (23 gives icon 3).
		if (index < 20) {
			icon = index / 5;
		} else {
			icon = index - 20;
		}
		g.drawRect(7, 164, 27, 27);
		ms.drawItemIcon(g, 8, 165, icon);
		g.setColor(0xffffff);
		int shown = 0;
		for (int i = 0; i < 5; i++) {
			if (this.getStat(index, i) != 0) {
				g.drawString(
						new StringBuffer()
								.append(GameScreen.gameData.attributeNames[i])
								.append(":").append(this.getStat(index, i))
								.toString(), 37 + 50 * (shown / 2),
						165 + 18 * (shown % 2), 0);
				shown++;
			}
		}
		// type 0 shows no price, type 1 the full price, and type 2 the quarter sell price.
		if (type > 0) {
			g.drawImage(moneyImg, 105, 183, 0);
			game.drawNumber(g, type == 1 ? GameScreen.gameData.itemStats[index][2]
					: GameScreen.gameData.itemStats[index][2] / 4, 120,
					185, 0, 2);
		}
	}

	public void drawBag(Graphics g) {
		drawItemList(g, 0, cursor, startIndex, itemList);
		// itemList is not rebuilt after an item is used, so an entry can reach count 0. Such an
		// entry shows no details and gets button set -1.
		if (cursor < itemList.length && counts[itemList[cursor]] > 0) {
			drawItemDetails(g, itemList[cursor], GameScreen.menu, 0);
		}
		if (cursor >= itemList.length || counts[itemList[cursor]] == 0) {
			game.drawButtons(g, -1, 4, 194);
		} else {
			// Equipment (below 20) gets button set 5 and other items set 7, matching the equip or
			// use branch in confirm.
			if (itemList[cursor] < 20) {
				game.drawButtons(g, 5, 4, 194);
			} else {
				game.drawButtons(g, 7, 4, 194);
			}
		}
	}

	/**
	 * n is the highlighted row within the five visible rows, barPos the absolute index and t the
	 * list length.
	 */
	public void drawPanel(Graphics g, boolean bar, int n, int barPos, int t) {
		g.setClip(0, 0, 176, 204);
		g.setColor(0x97a09d);
		g.fillRect(37, 12, 114, 127);
		g.setColor(0x89c6ff);
		g.drawRect(36, 11, 115, 128);
		g.fillRect(149, 29, 2, 110);
		if (bar) {
			for (int i = 0; i < 5; i++) {
				g.fillRect(37, 29 + 22 * i, 111, 3);
			}
		}
		g.setColor(0x84ff);
		g.drawRect(35, 10, 117, 130);
		g.drawLine(148, 31, 148, 139);
		if (bar) {
			for (int i = 0; i < 5; i++) {
				g.drawLine(36, 30 + 22 * i, 148, 30 + 22 * i);
			}
		}
		if (bar) {
			g.setColor(0x29454a);
			g.drawRect(37, 31 + 22 * (n), 110, 20);
			if (t > 5) {
				g.setColor(0x84ff);
				// The scroll thumb is drawn only when t > 5, with an integer height of 108/t.
				// Example: t 8 gives height 13, and barPos 7 puts it at y 122.
				g.fillRect(149, 31 + 108 / t * barPos, 3, 108 / t);
			}
		}
	}

	public void drawItemList(Graphics g, int type, int selected, int first, int[] list) {
		drawPanel(g, true, selected - first, selected, list.length);
		g.setColor(0xffffff);
		// At most 5 rows are drawn from first. With 8 entries and first 3, rows 3 to 7 are drawn.
		int endIndex = list.length - first < 5 ? list.length
				: 5 + first;
		for (int idx = first; idx < endIndex; idx++) {
			// Type 0 (bag) skips items with count 0, type 1 lists skills, and type 2 (shop) lists
			// every entry.
			if ((type == 0) && counts[list[idx]] > 0) {
				g.drawString(new StringBuffer()
						.append(GameScreen.gameData.itemNames[list[idx]])
						.append("  ").append(counts[list[idx]]).toString(), 40,
						32 + (idx - first) * 22, 0);
			}
			if (type == 1) {
				// Entries whose skillCost value exceeds battleUi.playerStats[1] are drawn darker.
				if (game.battleUi.playerStats[1] < GameScreen.gameData.skillCost[list[idx]]) {
					g.setColor(0x29454a);
				}
				g.drawString(new StringBuffer()
						.append(GameScreen.gameData.skillNames[list[idx]])
						.append(" ")
						.append(GameScreen.gameData.skillCost[list[idx]])
						.toString(), 40, 32 + (idx - first) * 22, 0);
				g.setColor(0xffffff);
			}
			if (type == 2) {
				g.drawString(new StringBuffer()
						.append(GameScreen.gameData.itemNames[list[idx]])
						.append("  ").append(counts[list[idx]]).toString(), 40,
						32 + (idx - first) * 22, 0);
			}
		}
	}

	public void moveCursor(int step) {
		// Only single steps are accepted. The window keeps cursor between startIndex and startIndex
		// + 4, scrolling one row at a time. An empty list never moves.
		if (step != -1 && step != 1) {
			return;
		}
		// Example: with 7 items, startIndex 0 and cursor 4, moving down makes cursor 5 - 0 >= 5,
		// so startIndex becomes 1.
		listLen = itemList.length;
		if (step == -1 && cursor > 0) {
			cursor--;
			if (cursor - startIndex < 0) {
				startIndex--;
			}
			System.out.println(startIndex);
		} else if (step == 1 && cursor < listLen - 1) {
			cursor++;
			if (cursor - startIndex >= 5) {
				startIndex++;
			}
			System.out.println(startIndex);
		}
	}

	public void drawMenu(Graphics g) {
		// Gold is drawn first, then the tab body, and finally the four tab titles with a frame
		// around the current one.
		drawItemInfo(g, 130, 156);
		switch (currentTab) {
		case 0:
			drawEquip(g);
			break;
		case 1:
			drawPanel(g, false, 0, 0, 0);
			game.drawHud(g);
			g.setColor(255, 255, 255);
			g.drawString(new StringBuffer().append("生命：")
					.append(game.battleUi.playerStats[0]).append("/")
					.append(game.battleUi.playerStats[2]).toString(), 48, 30, 0);
			g.drawString(new StringBuffer().append("魔法：")
					.append(game.battleUi.playerStats[1]).append("/")
					.append(game.battleUi.playerStats[3]).toString(), 48, 50, 0);
			g.drawString(new StringBuffer().append("物攻：")
					.append(game.battleUi.playerStats[4]).toString(), 48, 70, 0);
			g.drawString(new StringBuffer().append("魔攻：")
					.append(game.battleUi.playerStats[5]).toString(), 48, 90, 0);
			g.drawString(new StringBuffer().append("防御：")
					.append(game.battleUi.playerStats[6]).toString(), 48, 110, 0);
			game.drawButtons(g, -1, 4, 194);
			break;
		case 2:
			game.drawHud(g);
			drawItemList(g, 1, cursor, startIndex, itemList);
			game.drawButtons(g, -1, 4, 194);
			break;
		case 3:
			drawBag(g);
			break;
		}
		for (int i = 0; i < 4; i++) {
			tabTitleSprite.drawAtOrigin(g, 36 + i * 29, 16, i);
		}
		g.drawRect(36 + currentTab * 29, 16, 28, 14);
	}
	/**
	 * Tab 0 unequips the slot under the cursor. Tab 3 equips an item below index 20 or uses a
	 * higher one. Tabs 1 and 2 do nothing.
	 */
	public void confirm(){
		switch (currentTab) {
		case 0:
			if (equiped[cursor] >= 0) {
				GameScreen.menu.removeEquipment(cursor);
			}
			break;
		case 3:
			if (cursor < itemList.length && counts[itemList[cursor]] > 0) {
				if (itemList[cursor] < 20) {
					setEquipment(itemList[cursor]);
				} else {
					useItem(itemList[cursor]);
				}
			}
			break;
		}
	}
	public void navigate(int dir) {
		listLen = 1;
		if (dir == -2 | dir == 2) {
			// Tabs wrap: from tab 3 with dir 2, (3 + 1 + 4) % 4 = 0, and from tab 0 with dir -2,
			// (0 - 1 + 4) % 4 = 3. Tabs 0 and 1 keep the previous itemList.
			currentTab = (currentTab + dir / 2 + 4) % 4;
			if (currentTab == bagTab) {
				listBag();
			} else if (currentTab == skillTab) {
				itemList = filterIndices(learnedSkills, 0, learnedSkills.length);
			}
			cursor = 0;
			startIndex = 0;
		} else if (currentTab != bagTab && currentTab != skillTab) {
			
			switch (currentTab) {
			case 0:
				listLen = GameScreen.gameData.slotNames.length;
				break;
			}

			if (currentTab != bagTab && listLen != 0 && currentTab != skillTab) {
				// On tab 0, up and down wrap over the slots. On tab 1, listLen stays 1, so cursor
				// stays 0. Tabs 2 and 3 scroll without wrapping.
				cursor = (cursor + dir + listLen) % listLen;
			}
		} else {
			moveCursor(dir);
		}
	}

	/**
	 * Two passes, one to count and one to fill, give an array of the exact length. Example:
	 * {0,2,0,1} gives {1,3}, and an all-zero input gives an empty array.
	 */
	public int[] filterIndices(int[] arr, int start, int end) {
		int count = 0;
		for (int x = start; x < end; x++) {
			if (arr[x] > 0) {
				count++;
			}
		}

		int[] list = new int[count];
		int j = 0;
		for (int x = start; x < end; x++) {
			if (arr[x] > 0) {
				list[j++] = x;
			}
		}
		for (int x = 0; x < list.length; x++) {
			System.out.print(new StringBuffer().append("  ").append(list[x])
					.toString());
		}

		return list;
	}

	/**
	 * Right soft (0x2000) buys one item in state 4 or sells one in state 6 and stays in the shop;
	 * in either case itemList[cursor] must exist. In any other state, right soft and left soft set
	 * state 0, and unlisted keys return false.
	 */
	public boolean handleShopKey(int keyCode) {
		switch (keyCode) {
		case GameCanvas.UP_PRESSED:
			moveCursor(-1);
			return true;
		case GameCanvas.DOWN_PRESSED:
			moveCursor(1);
			return true;
		case 8192: /* right soft */
			if (GameScreen.state == 4) {
				purchaseItem(itemList[cursor], 1);
				return true;
			}
			if (GameScreen.state == 6) {
				sellItem(itemList[cursor], 1);
				return true;
			}
			break;
		case 16384: /* left soft */
			break;
		default:
			return false;
		}
		GameScreen.state = 0;
		return true;
	}

	/**
	 * Left and right change tab by ±2, up and down move by ±1, right soft confirms, and left soft
	 * sets state 0.
	 */
	public boolean handleMenuKey(int keyCode) {
		switch (keyCode) {
		case GameCanvas.UP_PRESSED:
			navigate(-1);
			return true;
		case GameCanvas.LEFT_PRESSED:
			navigate(-2);
			return true;
		case GameCanvas.RIGHT_PRESSED:
			navigate(2);
			return true;
		case GameCanvas.DOWN_PRESSED:
			navigate(1);
			return true;
		case 8192: /* right soft */
			confirm();
			return true;
		case 16384: /* left soft */
			GameScreen.state = 0;
			return true;
		}
		return false;
	}
}
