/*
 * Runs the game's main canvas, where the static state field chooses what update, render and
 * onKeyAction do each frame: map walking, title, menu, battle, shop panels or a stepped loader.
 * Walking flows from handleKey setting pendingDir, through stepPlayer and checkTile reading the
 * MapView layers that loadZone fills, to move and tryStep shifting the map offset and changing
 * mapX and mapY, with quest triggers and random encounters along the way. Text is wrapped into
 * textLines for dialogs and info pages, one RecordStore record holds the save, and a single MIDI
 * player gives music. The three blobs must be loaded before initPlayer builds the player image,
 * and loadSprites and initPlayer must run before resetGame or loadSaveData, which use menu,
 * questMgr and battleUi.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import src.Midlet;

public class GameScreen extends GameCanvasBase {
    public static boolean enabled = true;
    /**
     * Monster data for the current level, taken from gameData.levelMonsters by loadZone; its
     * length goes into zoneSize, and stepPlayer starts encounters only when that length is above
     * zero.
     */
    public static byte[] zoneData;
    /**
     * Thirty-nine bytes rebuilt by loadZone: thirteen three-byte entries of id, row and column,
     * where the entry for item id n starts at (n - 1) * 3.
     */
    public static byte[] itemTable;
    /**
     * Map size read from the first two bytes of a zone file; checkTile compares mapX with mapRows
     * and mapY with mapCols, and cells are addressed as mapX * mapCols + mapY.
     */
    public static int mapRows;
    public static int mapCols;
    public static int zoneSize;
    public static int itemCount;
    /**
     * When above zero, loadZone moves the player to the row and column of the item mark whose id
     * equals this value; resetGame sets it to 3 and loading a save sets it to -1 so the saved
     * position is kept.
     */
    public static int tutorialStage;

    public static Random random = new Random();
    /**
     * Multiplies the pixels the map shifts per frame and divides the eight-frame tile walk, so
     * with 2 a tile takes 8 / 2 = 4 frames and each frame shifts 4 by 2 pixels.
     */
    public int speedScale;

    public Player musicPlayer;
    public int lastMusicId;
    public boolean resumeMusic;

    public TitleMenu titleScreen;
    public ArrowSprite fontSheet;
    public ArrowSprite playerSprite;
    public static QuestManager questMgr;
    public BattleScreen battleUi;
    public static GameData gameData;
    public static MapView mapView;
    public Font textFont;
    public int fontHeight;
    public Vector textLines;
    public int textX;
    public int linesPerPage;
    public int scrollOffset;
    public static MenuScreen menu;
    public ArrowSprite buttonSheet;
    public Image menuImage;
    public Image titleImage;
    public int messageTimer;
    public String message;

    /**
     * Selects what update, render and onKeyAction do: 0 map walk, 1 title screen, 2 menu, 3
     * battle, 4 buy panel, 5 stepped loading, 6 sell panel.
     */
    public static int state = 1;
    /**
     * True while a dialog panel is up; update stops walking and render draws the panel instead of
     * the map.
     */
    public static boolean textActive;
    /**
     * Raw resource blobs filled by loadResources; createFrame slices images out of them through
     * the offset tables set in the constructor.
     */
    public byte[] mainData = new byte[37865];
    public byte[] decorData = new byte[8976];
    public static boolean infoVisible = false;
    public byte[] itemData = new byte[23059];

    /**
     * Direction requested by the keys, 1 up, 2 down, 3 left, 4 right, or 0 when released;
     * stepPlayer copies it into pendingMove at a tile boundary.
     */
    public static int pendingDir;
    public static int levelIndex = 0;
    /**
     * Player position in tiles, with mapX as the row and mapY as the column; tryStep changes them
     * when the map offset reaches its limit.
     */
    public static int mapX;
    public static int mapY;
    public static int gold;
    public static boolean dialogOpen;
    public int textIndex;
    public int textLine;
    /**
     * While true, update only paces frames and render shows the pause text; onKeyAction clears it
     * on key code 0x4000.
     */
    public static boolean paused = false;

    public int[][] frameSizes;
    public int[][] bodyFrames;
    public int[][] imageSizes;

    public int pendingMove;
    /**
     * Frames left in the current tile walk, counting down from 8 / speedScale; 0 while standing.
     */
    public int moveSteps;
    public int targetX;
    public int targetY;
    public byte tileType;
    public byte tileTrigger;
    public byte zoneId;
    public static int zoneTimer = 0;
    public int moveDir = 0;
    public int encounterCountdown;
    public boolean moving;
    public static int blinkTick = 0;
    public int hudOffsetY = -4;
    /**
     * While true, checkTile and FIRE offer no quest triggers, and update advances the active quest
     * once the player stands still.
     */
    public static boolean playerLocked = false;
    /**
     * Countdown for the state 5 loader; it starts at 10 and is left at 7 after each load, so the
     * first load takes eleven frames and later ones eight.
     */
    public static int loadStep = 0xA;
    private RecordStore recordStore;

    /**
     * Each blob is read whole from offset 0 into its preallocated array, so a resource shorter
     * than the array makes readFully throw, which readResource only logs.
     */
    public void loadResources() {
        readResource("/res/m.f", 0, mainData.length, mainData);
        readResource("/res/decor.f", 0, decorData.length, decorData);
        readResource("/res/item.f", 0, itemData.length, itemData);
    }

    /**
     * Uses questMgr, menu and battleUi, so initPlayer and loadSprites must have run first; it sets
     * up a new game at tile row 8, column 8 of level 0 with 50 gold.
     */
    public void resetGame() {
        gold = 50;
        pendingDir = 0;
        mapY = 8;
        mapX = 8;
        levelIndex = 0;
        tutorialStage = 3;
        zoneTimer = 0;
        questMgr.loadQuestData();
        menu.reset();
        battleUi.resetPlayer();
    }

    /**
     * Builds the slice tables and default text and movement values, then creates the music player;
     * the blobs themselves are not read until loadResources.
     */
    public GameScreen(Midlet midlet) {
        super(midlet);
        // Each row is {start, length} into a blob and rows are contiguous, e.g. {0, 204} then
        // {204, 217}; the last rows end at the blob sizes: bodyFrames at 20364 + 17501 = 37865 for
        // mainData, imageSizes at 8730 + 246 = 8976 for decorData, frameSizes at 22672 + 387 =
        // 23059 for itemData.
        frameSizes = new int[][]{{0, 204}, {204, 217}, {421, 262}, {683, 285}, {968, 390}, {1358, 361}, {1719, 522}, {2241, 323}, {2564, 369}, {2933, 396}, {3329, 499}, {3828, 575}, {4403, 764}, {5167, 242}, {5409, 500}, {5909, 370}, {6279, 285}, {6564, 149}, {6713, 412}, {7125, 569}, {7694, 577}, {8271, 442}, {8713, 246}, {8959, 375}, {9334, 244}, {9578, 261}, {9839, 616}, {10455, 302}, {10757, 567}, {11324, 245}, {11569, 432}, {12001, 352}, {12353, 446}, {12799, 311}, {13110, 313}, {13423, 461}, {13884, 512}, {14396, 323}, {14719, 245}, {14964, 249}, {15213, 271}, {15484, 279}, {15763, 274}, {16037, 255}, {16292, 517}, {16809, 566}, {17375, 318}, {17693, 274}, {17967, 271}, {18238, 373}, {18611, 458}, {19069, 318}, {19387, 231}, {19618, 169}, {19787, 167}, {19954, 299}, {20253, 363}, {20616, 368}, {20984, 353}, {21337, 350}, {21687, 337}, {22024, 322}, {22346, 326}, {22672, 387}};
        bodyFrames = new int[][]{{0, 1882}, {1882, 5079}, {6961, 2740}, {9701, 3319}, {13020, 7344}, {20364, 17501}};
        imageSizes = new int[][]{{0, 248}, {248, 175}, {423, 246}, {669, 223}, {892, 487}, {1379, 466}, {1845, 218}, {2063, 233}, {2296, 238}, {2534, 305}, {2839, 294}, {3133, 253}, {3386, 265}, {3651, 369}, {4020, 333}, {4353, 324}, {4677, 231}, {4908, 369}, {5277, 258}, {5535, 283}, {5818, 294}, {6112, 254}, {6366, 188}, {6554, 242}, {6796, 317}, {7113, 225}, {7338, 217}, {7555, 228}, {7783, 234}, {8017, 251}, {8268, 228}, {8496, 234}, {8730, 246}};
        messageTimer = 0;
        textX = 156;
        linesPerPage = 0;
        scrollOffset = 0;
        speedScale = 2;
        // -1 lets the first playMusic call pass its repeat check for any id.
        lastMusicId = -1;
        resumeMusic = true;
        pendingMove = 0;
        moveSteps = 0;
        moving = false;
        initMusic();
    }

    public void cleanup() {
        releaseMusic();
    }

    /**
     * Reads all blobs and builds the title images, the font and button sheets and the menu;
     * loadResources here and in initGameData each read the three files again.
     */
    public void loadTitleResources() {
        loadResources();
        loadImages();
        loadSprites();
    }

    /**
     * textLines must exist before any showText, showInfoPage or clearText call, so this runs
     * before any text is shown.
     */
    public void init() {
        System.out.println("init in");
        textLine = 0;
        textIndex = 0;
        titleScreen = new TitleMenu(this);
        textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = textFont.getHeight();
        textLines = new Vector();
        System.out.println("init over");
    }

    public void loadImages() {
        menuImage = loadImage("/res/ui/menu1.png");
        titleImage = loadImage("/res/titleback.png");
    }

    /**
     * gameData must exist before loadZone or renderFrame, which read its levelMonsters and
     * levelNames.
     */
    public void initGameData() {
        gameData = new GameData();
        loadResources();
        mapView = new MapView(this);
    }

    public void loadSprites() {
        fontSheet = new ArrowSprite(loadImage("/res/ui/fonts.png"), 8, 10);
        menu = new MenuScreen(this);
        buttonSheet = new ArrowSprite(loadImage("/res/ui/button.png"), 25, 15);
    }

    /**
     * The sprite is 24 by 40 with its anchor at (12, 38); the four animation rows are chosen by
     * updateAnimation as moveDir - 1, and each frame delay is 2 / speedScale, 1 with speedScale 2.
     * The body image is slice 1 of mainData, so loadResources must have run first.
     */
    public void initPlayer() {
        playerSprite = new ArrowSprite(24, 40);
        playerSprite.setAnchor(12, 38);
        playerSprite.setAnimations(new int[][]{{0, 1, 0, 2}, {3, 4, 3, 5}, {6, 7, 6, 8}, {9, 10, 9, 11}}, new int[]{2 / speedScale, 2 / speedScale, 2 / speedScale, 2 / speedScale});
        playerSprite.setImage(createFrame(1, bodyFrames, mainData));
        questMgr = new QuestManager(this);
        battleUi = new BattleScreen(this);
    }

    /**
     * Switches to the title screen at its first state, drops any text and marks the title for
     * redraw; inGame is passed on as TitleMenu.inGame.
     */
    public void returnToTitle(boolean inGame) {
        TitleMenu.state = 0;
        state = 1;
        titleScreen.dirty = true;
        clearText();
        TitleMenu.inGame = inGame;
    }

    /**
     * loadStep is not reset here, so the loader starts from its current value: 10 on the first
     * load and 7 afterwards.
     */
    public void startLoading() {
        running = true;
        state = 5;
    }

    /**
     * Advances one frame for the current state; map walking and the loader do their work here,
     * while battle is delegated to battleUi.
     */
    public void update() {
        if (paused) {
            limitFrameRate(30);
            return;
        }

        switch (state) {
        case 0:
            blinkTick++;
            // blinkTick wraps to 0 every 120 frames.
            if (blinkTick == 120) {
                blinkTick = 0;
            }

            // With the player locked and standing still, the quest script advances instead of
            // walking, and this frame skips repaintFrame.
            if (moveSteps == 0 && playerLocked && !textActive && !infoVisible) {
                questMgr.advanceQuest(QuestManager.activeQuest);
                break;
            }
            // Walking is frozen while a dialog panel or info page is shown.
            if (!textActive && !infoVisible) {
                stepPlayer();
            }

            repaintFrame();
            break;
        case 3:
            battleUi.update();
            // Battle frames are paced at 60 instead of the 30 used by repaintFrame.
            limitFrameRate(60);
            break;
        case 5:
            // Loading runs one step per frame, counting down from loadStep
            switch (loadStep) {
            // Only steps 6, 5, 4, 1 and 0 do work, in that order: the zone layers load at 6,
            // sprites are cleared at 5 and rebuilt with ready quests at 4, and the floor is drawn
            // and the player placed at 1.
            case 0:
                state = 0;
                // Setting 8 before the shared decrement leaves 7, the start value for the next
                // load.
                loadStep = 8;
                break;
            case 1:
                mapView.resetOffset();
                mapView.drawFloor();
                System.out.println("1.1");
                setPlayerPosition(mapView.screenX(MapView.tileSize, MapView.cursorOffset), mapView.screenY(MapView.tileSize, MapView.cursorOffset));
                System.out.println("1.2");
                break;
            case 4:
                questMgr.triggerReadyQuests();
                mapView.createSprites();
                System.out.println("quest reset");
                break;
            case 5:
                mapView.clearSprites();
                System.out.println("mark item");
                sleep(40);
                break;
            case 6:
                clearMove();
                System.out.println("7.2");
                loadZone(levelIndex);
                mapView.resetTiles();
                break;
            default:
                break;
            }
            loadStep--;
            repaintFrame();
            break;
        default:
            repaintFrame();
            break;

        }
    }

    /**
     * Shared pacing call for every state except battle, which uses 60.
     */
    public void repaintFrame() {
        limitFrameRate(30);
    }

    /**
     * Draws in layers: map, player and highlight, HUD frame and bars, then the level name at (10,
     * 10) from gameData.levelNames indexed by levelIndex.
     */
    public void renderFrame(Graphics graphics) {
        mapView.paint(graphics);
        drawWorld(graphics);
        drawHud(graphics);
        graphics.setColor(255, 255, 255);
        graphics.drawString(gameData.levelNames[levelIndex], 10, 10, 0);
    }

    /**
     * After each state's drawing the clip is reset to the full 176 by 204 screen and the timed
     * message is drawn unless a dialog panel is up.
     */
    public void render(Graphics graphics) {
        if (paused) {
            graphics.setColor(255, 255, 255);
            graphics.drawString("暂停", 88, 104, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        graphics.setFont(textFont);
        switch (state) {
        case 0:
            // In map walk a dialog panel or info page replaces the map; states 2, 4 and 6 draw the
            // map first so the menu or shop panel lies over it.
            if (textActive) {
                drawTextPanel(graphics, 3, 160, true);
            } else if (infoVisible) {
                drawInfoPage(graphics);
            } else {
                renderFrame(graphics);
            }
            break;
        case 1:
            titleScreen.render(graphics);
            break;
        case 2:
            renderFrame(graphics);
            menu.drawMenu(graphics);
            break;
        case 3:
            battleUi.paint(graphics);
            break;
        case 4:
            renderFrame(graphics);
            menu.drawBuyPanel(graphics);
            break;
        case 5:
            drawLoading(graphics, loadStep, 10);
            break;
        case 6:
            renderFrame(graphics);
            menu.drawSellPanel(graphics);
            break;
        default:
            break;
        }
        graphics.setClip(0, 0, 176, 204);
        if (!textActive) {
            drawMessage(graphics);
        }
    }

    /**
     * Each bar is a fillRect over menuImage covering the part past the percentage: for the
     * experience bar at 40 percent, x is 57 + 113 * 40 / 100 = 102 and the width 113 - 45 = 68.
     */
    public void drawHud(Graphics graphics) {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(3425879);
        graphics.drawRect(1, 1, 173, 153);
        graphics.setColor(34047);
        graphics.drawRect(0, 0, 175, 155);
        graphics.drawImage(menuImage, 0, 156, 0);
        graphics.setColor(2704714);
        graphics.fillRect(57 + (113 * battleUi.getExpPercent()) / 100, 198 + hudOffsetY, 113 - (113 * battleUi.getExpPercent()) / 100, 5);
        // Stat bars use a 94-pixel track from x 64; at 40 percent x is 64 + 37 = 101 and the width
        // 94 * 60 / 100 = 56. Every HUD y is shifted by hudOffsetY, -4.
        graphics.fillRect(64 + (94 * battleUi.getStatPercent(0)) / 100, 170 + hudOffsetY, (94 * (100 - battleUi.getStatPercent(0))) / 100, 5);
        graphics.fillRect(64 + (94 * battleUi.getStatPercent(1)) / 100, 184 + hudOffsetY, (94 * (100 - battleUi.getStatPercent(1))) / 100, 5);
        // The level is drawn with at least two glyphs from font row 1.
        drawNumber(graphics, BattleScreen.playerLevel, 30, 197 + hudOffsetY, 2, 1);
    }

    /**
     * The fill spans (total - remaining) * 50 / total pixels: with total 10 and 6 steps left it is
     * 4 * 50 / 10 = 20 of 50, and a load starting at 7 shows 15 pixels from its first frame.
     */
    public void drawLoading(Graphics graphics, int remaining, int total) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 176, 204);
        graphics.setColor(15009017);
        graphics.drawString("加载中....", 88, 90, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(33535);
        graphics.drawRect(62, 129, 52, 5);
        graphics.setColor(16742400);
        graphics.drawLine(63, 132, 63 + ((total - remaining) * 50) / total, 132);
        graphics.setColor(16760832);
        graphics.drawLine(63, 131, 63 + ((total - remaining) * 50) / total, 131);
        graphics.setColor(8272897);
        graphics.drawRect(63, 130, ((total - remaining) * 50) / total, 3);
    }

    /**
     * Opens dialog dialogId from GameData and shows its first line; while dialogOpen holds, FIRE
     * in state 0 goes to showNextDialogLine.
     */
    public void startDialog(int dialogId) {
        dialogOpen = true;
        textIndex = dialogId;
        textLine = 0;
        showNextDialogLine();
    }

    public void showNextDialogLine() {
        if (textActive) {
            if (!textFits()) {
                removeTopLines();
                return;
            }
            clearText();
        }
        if (textLine < GameData.dialogLines[textIndex].length) {
            showText(GameData.speakerNames[GameData.dialogSpeakers[textIndex][textLine]] + ": " + GameData.dialogLines[textIndex][textLine], 160, 2);
        }
        // At the end nothing new is shown, so the clear above leaves textActive false as
        // dialogOpen ends.
        if (textLine == GameData.dialogLines[textIndex].length) {
            dialogOpen = false;
        } else {
            textLine++;
        }
    }

    /**
     * A negative index skips that button; the right one goes at x 144, the left at x 6, with y
     * shifted by hudOffsetY.
     */
    public void drawButtons(Graphics graphics, int rightButton, int leftButton, int y) {
        if (rightButton >= 0) {
            buttonSheet.drawAtOrigin(graphics, 144, y + hudOffsetY, rightButton);
        }
        if (leftButton >= 0) {
            buttonSheet.drawAtOrigin(graphics, 6, y + hudOffsetY, leftButton);
        }
    }

    /**
     * Each font row has 11 glyphs, digits 0 to 9 then glyph 10 used as padding, 8 pixels apart.
     * Value 7 with count 2 draws a pad at startX and 7 at startX + 8. Only the absolute value is
     * drawn; a negative value is padded only when its digits number fewer than count - 1, and then
     * up to count.
     */
    public void drawNumber(Graphics graphics, int value, int startX, int y, int count, int row) {
        String number = String.valueOf(Math.abs(value));
        if (number.length() < (value >= 0 ? count : count - 1)) {
            for (int index = 0; index < count - number.length(); index++) {
                fontSheet.drawAtOrigin(graphics, startX, y, 10 + row * 11);
                startX += 8;
            }
        }
        for (int index = 0; index < number.length(); index++) {
            int digit = number.charAt(index) - '0';
            fontSheet.drawAtOrigin(graphics, startX + index * 8, y, digit + row * 11);
        }
    }

    /**
     * Clearing running also makes every later playMusic call return at once.
     */
    public void exitGame() {
        stopAllMusic();
        running = false;
    }

    /**
     * The field order here must match loadSaveData exactly; array lengths are not stored, so the
     * sizes of stats, items, equipment, quest data and learned skills must be the same when loading.
     */
    private byte[] buildSaveData() throws IOException {
        // DataOutputStream writes each int as four big-endian bytes and the level as one byte, so
        // only levels from -128 to 127 come back unchanged through readByte.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        dataOutputStream.writeInt(gold);
        dataOutputStream.writeInt(battleUi.currentExp);
        dataOutputStream.writeByte(BattleScreen.playerLevel);
        for (int index = 0; index < battleUi.playerStats.length; index++) {
            dataOutputStream.writeInt(battleUi.playerStats[index]);
        }
        for (int index = 0; index < menu.counts.length; index++) {
            dataOutputStream.writeInt(menu.counts[index]);
        }
        for (int index = 0; index < menu.equiped.length; index++) {
            dataOutputStream.writeInt(menu.equiped[index]);
        }
        // questData goes in raw, its length fixed by the array rather than stored.
        dataOutputStream.write(QuestManager.questData);
        for (int index = 0; index < menu.learnedSkills.length; index++) {
            dataOutputStream.writeInt(menu.learnedSkills[index]);
        }
        dataOutputStream.writeInt(mapX);
        dataOutputStream.writeInt(mapY);
        dataOutputStream.writeInt(levelIndex);
        byteArrayOutputStream.close();
        dataOutputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Reads back in buildSaveData's order into arrays that must already exist with their saved
     * sizes. Setting tutorialStage to -1 stops the next loadZone from replacing the saved mapX and
     * mapY with an item mark position.
     */
    public void loadSaveData(byte[] saveData) throws IOException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(saveData);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        gold = dataInputStream.readInt();
        battleUi.currentExp = dataInputStream.readInt();
        BattleScreen.playerLevel = dataInputStream.readByte();
        for (int index = 0; index < battleUi.playerStats.length; index++) {
            battleUi.playerStats[index] = dataInputStream.readInt();
        }
        for (int index = 0; index < menu.counts.length; index++) {
            menu.counts[index] = dataInputStream.readInt();
        }
        for (int index = 0; index < menu.equiped.length; index++) {
            menu.equiped[index] = dataInputStream.readInt();
        }
        dataInputStream.read(QuestManager.questData);
        for (int index = 0; index < menu.learnedSkills.length; index++) {
            menu.learnedSkills[index] = dataInputStream.readInt();
        }
        mapX = dataInputStream.readInt();
        mapY = dataInputStream.readInt();
        levelIndex = dataInputStream.readInt();
        tutorialStage = -1;
        byteArrayInputStream.close();
        dataInputStream.close();
    }

    /**
     * The save lives in record 1; getNextRecordID() returning 1 means no record was ever added, so
     * the first save adds and later ones overwrite. On failure a close is tried, and any second
     * exception, including one from a null store when opening failed, is swallowed.
     */
    public void saveGame() {
        try {
            recordStore = RecordStore.openRecordStore("GameRecord", true);
            byte[] saveData = buildSaveData();
            if (recordStore.getNextRecordID() == 1) {
                recordStore.addRecord(saveData, 0, saveData.length);
            } else {
                recordStore.setRecord(1, saveData, 0, saveData.length);
            }
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (Exception exception) {
            exception.printStackTrace();
            try {
                recordStore.closeRecordStore();
            } catch (Exception closeException) {
            }
            recordStore = null;
        }
    }

    /**
     * False only when the store has never held a record; any exception is logged and reported as
     * true.
     */
    public boolean hasSave() {
        try {
            recordStore = RecordStore.openRecordStore("GameRecord", true);
            if (recordStore.getNextRecordID() == 1) {
                recordStore.closeRecordStore();
                recordStore = null;
                return false;
            }
            recordStore.closeRecordStore();
            recordStore = null;
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return true;
        }
    }

    /**
     * Returns false only for a store with no record; after an exception while opening or reading
     * it still returns true, with whatever fields loadSaveData had already set.
     */
    public boolean loadGame() {
        try {
            recordStore = RecordStore.openRecordStore("GameRecord", true);
            if (recordStore.getNextRecordID() == 1) {
                recordStore.closeRecordStore();
                recordStore = null;
                return false;
            }
            byte[] saveData = recordStore.getRecord(1);
            loadSaveData(saveData);
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return true;
    }

    /**
     * A message lasts 20 drawMessage calls; a new call restarts the count and replaces the text.
     */
    public void showMessage(String message) {
        messageTimer = 20;
        this.message = message;
    }

    /**
     * The count drops only when this runs, and render skips it while a dialog panel is up, so the
     * timer holds then.
     */
    public void drawMessage(Graphics graphics) {
        if (messageTimer > 0) {
            if (message != null) {
                graphics.setColor(10804312);
                graphics.drawString(message, 64, 136, Graphics.HCENTER | Graphics.TOP);
            }
            messageTimer--;
            if (messageTimer == 0) {
                message = null;
            }
        }
    }

    /**
     * Lines are appended to textLines rather than replacing them, so callers clear first, as
     * showNextDialogLine does; width is also kept in textX.
     */
    public void showText(String text, int width, int linesPerPage) {
        scrollOffset = 0;
        textX = width;
        this.linesPerPage = linesPerPage;
        if (text != null) {
            wrapText(text, width);
        }
        textActive = true;
    }

    public void drawTextBox(Graphics graphics) {
        graphics.setColor(34047);
        graphics.fillRect(0, 156, 176, 48);
        graphics.setColor(3425879);
        graphics.drawRect(1, 157, 174, 46);
        graphics.setColor(3775994);
        graphics.drawRect(2, 158, 172, 44);
    }

    public void drawTextPanel(Graphics graphics, int x, int y, boolean drawBox) {
        if (drawBox) {
            drawTextBox(graphics);
        }
        drawTextLines(graphics, x, y);
    }

    /**
     * Also appends to textLines; render shows the page in state 0 and FIRE closes it through
     * clearText.
     */
    public void showInfoPage(int id, int width) {
        wrapText(gameData.infoTexts[id], width);
        infoVisible = true;
    }

    /**
     * Lines are centred at x 88 from y 70, 20 pixels apart, on a black full screen.
     */
    public void drawInfoPage(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 204);
        graphics.setColor(16777215);
        for (int index = 0; index < textLines.size(); index++) {
            graphics.drawString((String) textLines.elementAt(index), 88, 70 + index * 20, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public void drawTextLines(Graphics graphics, int x, int y) {
        graphics.setFont(textFont);
        graphics.setColor(255, 255, 255);
        for (int index = scrollOffset; index < (textLines.size() - scrollOffset < linesPerPage ? textLines.size() : linesPerPage + scrollOffset); index++) {
            graphics.drawString((String) textLines.elementAt(index), 6 + x, y + (fontHeight + 1) * (index - scrollOffset), 0);
        }
    }

    /**
     * Breaks on the two-character marker "/n", a slash and n rather than a newline, and before the
     * first character that would push a line past maxWidth. For "AB/nCD", at index 4 the last two
     * characters are the marker, so "AB" is stored and scanning restarts on "CD", which is stored
     * after the loop.
     */
    public void wrapText(String text, int maxWidth) {
        for (int index = 1; index <= text.length(); index++) {
            if (index > 1 && text.substring(index - 2, index).equals("/n")) {
                String line = text.substring(0, index - 2);
                textLines.addElement(line);
                text = text.substring(index);
                // Index 0 skips the width check on this pass; the loop increment brings it back to
                // 1 for the shortened text.
                index = 0;
            }
            if (index != 0 && textFont.stringWidth(text.substring(0, index)) > maxWidth) {
                // The line keeps the index - 1 characters that still fit, and the overflowing
                // character starts the rest.
                String line = text.substring(0, index - 1);
                textLines.addElement(line);
                text = text.substring(index - 1);
                index = 0;
            }
        }
        if (text.length() > 0) {
            textLines.addElement(text);
        }
    }

    public boolean canScrollUp() {
        if (scrollOffset > 0) {
            return true;
        }
        return false;
    }

    /**
     * True while lines remain beyond the current page.
     */
    public boolean canScrollDown() {
        if (textLines.size() - scrollOffset > linesPerPage) {
            return true;
        }
        return false;
    }

    /**
     * 1 moves down a page and -1 up a page, clamped at 0; any other value does nothing.
     */
    public void scroll(int direction) {
        if (canScrollDown() && direction == 1) {
            scrollOffset += linesPerPage;
        }
        if (canScrollUp() && direction == -1) {
            scrollOffset -= linesPerPage;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        }
    }

    public boolean textFits() {
        if (textLines.size() <= linesPerPage) {
            return true;
        }
        return false;
    }

    /**
     * showNextDialogLine calls this only after textFits returned false, so more than linesPerPage
     * lines are present to remove from the front.
     */
    public void removeTopLines() {
        for (int index = 0; index < linesPerPage; index++) {
            textLines.removeElementAt(0);
        }
    }

    public void clearText() {
        textLines.removeAllElements();
        textActive = false;
        infoVisible = false;
    }

    /**
     * Returns null when the image cannot be read, after printing the trace.
     */
    public static Image loadImage(String path) {
        Image result = null;
        try {
            result = Image.createImage(path);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Runs garbage collection before pausing; an interruption just ends the pause early.
     */
    public static void sleep(int duration) {
        System.gc();
        try {
            Thread.sleep(duration);
        } catch (Exception exception) {
        }
    }

    /**
     * Both ends are inclusive: randomRange(100, 200) calls randomInt(101), giving 0 to 100, so 100
     * to 200.
     */
    public static int randomRange(int min, int max) {
        return min + randomInt(max - min + 1);
    }

    /**
     * Returns 0 for a max of zero or less; otherwise the absolute random int modulo max.
     */
    public static int randomInt(int max) {
        if (max <= 0) {
            return 0;
        }
        return Math.abs(random.nextInt()) % max;
    }

    /**
     * probability is a percent: chance(30) is true for draws 0 to 29 out of 0 to 99.
     */
    public static boolean chance(int probability) {
        if (randomInt(100) < probability) {
            return true;
        }
        return false;
    }

    /**
     * Decodes the image stored at data[start, start + length) for row index of offsets; an index
     * outside the table logs an error and returns null.
     */
    public static Image createFrame(int index, int[][] offsets, byte[] data) {
        if (index > -1 & index < offsets.length) {
            return Image.createImage(data, offsets[index][0], offsets[index][1]);
        } else {
            System.out.println("ImageID Error");
            return null;
        }
    }

    /**
     * Skips offset bytes, then readFully fills exactly length bytes of destination; an
     * IOException, including one from a too-short resource, is only logged.
     */
    public void readResource(String resourcePath, int offset, int length, byte[] destination) {
        InputStream inputStream = null;
        try {
            inputStream = this.getClass().getResourceAsStream(resourcePath);
            if (offset != 0) {
                inputStream.skip(offset);
            }
            new DataInputStream(inputStream).readFully(destination, 0, length);
        } catch (IOException exception) {
            System.out.println("read " + resourcePath + " error");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                    System.out.println("read " + resourcePath + " pass");
                } catch (IOException exception) {
                }
            }
        }
    }

    /**
     * The file holds rows and columns as one byte each, then the unsigned item count, then three
     * bytes per cell, then three bytes per item mark. Afterwards it places the tutorial start and
     * points zoneData at this level's monsters; an IOException is swallowed, leaving whatever was
     * built so far.
     */
    public void loadZone(int levelId) {
        InputStream inputStream = null;
        try {
            System.out.println("start to read");
            inputStream = this.getClass().getResourceAsStream("/data/" + levelId + ".m");
            System.out.println("readok");
            // The byte cast makes sizes above 127 negative, so only sizes up to 127 give usable
            // arrays.
            mapRows = (byte) inputStream.read();
            mapCols = (byte) inputStream.read();
            System.out.println("r==" + mapRows + "  c==" + mapCols);
            itemCount = inputStream.read();
            System.out.println("itemMarkes==" + itemCount);
            MapView.baseLayer = null;
            MapView.objectLayer = null;
            MapView.eventLayer = null;
            MapView.overlayLayer = null;
            // All four layers share mapRows by mapCols and are rebuilt on each zone load;
            // overlayLayer starts at zero and is filled only from the item marks.
            MapView.baseLayer = new byte[mapRows][mapCols];
            MapView.objectLayer = new byte[mapRows][mapCols];
            MapView.eventLayer = new byte[mapRows][mapCols];
            MapView.overlayLayer = new byte[mapRows][mapCols];
            System.out.println("cc");
            // Each cell is stored as base, event and decor bytes
            for (int index = 0; index < mapRows; index++) {
                for (int index2 = 0; index2 < mapCols; index2++) {
                    MapView.baseLayer[index][index2] = (byte) inputStream.read();
                    MapView.eventLayer[index][index2] = (byte) inputStream.read();
                    MapView.objectLayer[index][index2] = (byte) inputStream.read();
                    MapView.overlayLayer[index][index2] = 0;
                }
            }
            if (itemTable != null) {
                itemTable = null;
            }
            // Thirteen three-byte entries; an item id must be 1 to 13 for (id - 1) * 3 + 2 to stay
            // within index 38.
            itemTable = new byte[39];
            // Each item mark is stored as id, row and column
            byte[] itemData = new byte[itemCount * 3];
            new DataInputStream(inputStream).readFully(itemData, 0, itemCount * 3);
            for (int index = 0; index < itemCount; index++) {
                // Item marks are written into overlayLayer at [row][column] taken from bytes 1 and 2
                // of each three-byte entry; those bytes must be within mapRows and mapCols.
                MapView.overlayLayer[itemData[index * 3 + 1]][itemData[index * 3 + 2]] = itemData[index * 3];
            }
            for (int index = 0; index < itemCount; index++) {
                for (int index2 = 0; index2 < 3; index2++) {
                    // Each mark's id, row and column are copied to the slot for its id: id 3 at
                    // row 5, column 9 fills itemTable[6..8] with 3, 5, 9.
                    itemTable[(itemData[index * 3] - 1) * 3 + index2] = itemData[index * 3 + index2];
                }
            }
            System.out.println("dd");
            // itemCount is overwritten with 13, the entry count of itemTable, once the marks are
            // placed.
            itemCount = 0xD;
            if (tutorialStage > 0) {
                // resetGame's tutorialStage of 3 places the player at itemTable[7] and
                // itemTable[8], the row and column of mark id 3.
                mapX = itemTable[(tutorialStage - 1) * 3 + 1];
                mapY = itemTable[(tutorialStage - 1) * 3 + 2];
            }
            zoneData = gameData.levelMonsters[levelId];
            zoneSize = zoneData.length;
            System.out.println("ee");
        } catch (IOException exception) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                }
            }
        }
    }

    /**
     * The player's frame advances once per render, after the animation row is chosen from moveDir;
     * the map highlight is drawn last.
     */
    public void drawWorld(Graphics graphics) {
        updateAnimation();
        playerSprite.draw(graphics);
        playerSprite.nextFrame();
        mapView.drawHighlight(graphics);
    }

    /**
     * moveDir 1 to 4 selects animation row 0 to 3; 0 keeps the current row.
     */
    public void updateAnimation() {
        if (moveDir > 0 && moveDir < 5) {
            playerSprite.setCurrentAnim(moveDir - 1);
        }
    }

    /**
     * Each direction shifts the map offset by 2 and 1 units, scaled by speedScale, and gives the
     * tile delta applied when the offset reaches its limit: 1 is (0, -1), 2 (0, 1), 3 (-1, 0), 4
     * (1, 0), matching deltaX and deltaY.
     */
    public void move(int direction, int step) {
        moveDir = direction;
        switch (direction) {
        case 1:
            tryStep(2 * speedScale, -1 * speedScale, step, 0, -1);
            break;
        case 2:
            tryStep(-2 * speedScale, 1 * speedScale, step, 0, 1);
            break;
        case 3:
            tryStep(-2 * speedScale, -1 * speedScale, step, -1, 0);
            break;
        case 4:
            tryStep(2 * speedScale, 1 * speedScale, step, 1, 0);
            break;
        default:
            break;
        }
    }

    /**
     * The offset moves opposite to xStep and yStep; only when MapView reports it at its limit do
     * mapX and mapY change and the tile indices and frame get rebuilt for the new tile.
     */
    private void tryStep(int xStep, int yStep, int step, int dx, int dy) {
        mapView.moveOffset(-xStep, -yStep);
        if (mapView.isOffsetAtLimit()) {
            mapX += dx;
            mapY += dy;
            mapView.buildTileIndices();
            mapView.drawFrame(dx, dy);
        }
    }

    public void resetPlayerFrame() {
        playerSprite.resetFrame(0);
    }

    public void setPlayerPosition(int x, int y) {
        playerSprite.setPosition(x, y);
    }

    /**
     * Builds the single player only once, from music_0.mid, with loop count -1 so it repeats
     * without end; an error while creating it leaves musicPlayer null.
     */
    public void initMusic() {
        if (musicPlayer == null) {
            try {
                musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/res/music_0.mid"), "audio/midi");
                musicPlayer.prefetch();
                musicPlayer.realize();
                musicPlayer.setLoopCount(-1);
            } catch (IOException exception) {
                exception.printStackTrace();
            } catch (MediaException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Returns early when the game is not running or musicId equals lastMusicId; otherwise it
     * starts the one player from initMusic unless already started, whatever musicId and loopNum
     * are.
     */
    public void playMusic(int musicId, int loopNum) {
        if (!running) {
            return;
        }
        if (lastMusicId == musicId) {
            return;
        }
        initMusic();
        if (musicPlayer.getState() != Player.STARTED) {
            try {
                musicPlayer.start();
            } catch (MediaException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Stops without deallocating, so a later start resumes the same player.
     */
    public void pauseMusic() {
        if (musicPlayer != null) {
            try {
                musicPlayer.stop();
            } catch (MediaException exception) {
            }
        }
    }

    /**
     * Stops and deallocates but keeps the reference; stopAllMusic also drops it, so initMusic
     * builds a new player on the next playMusic.
     */
    public void releaseMusic() {
        if (musicPlayer != null) {
            try {
                musicPlayer.stop();
            } catch (MediaException exception) {
            }
            musicPlayer.deallocate();
        }
        System.gc();
    }

    public void stopAllMusic() {
        releaseMusic();
        musicPlayer = null;
        sleep(40);
    }

    /**
     * Walks whole tiles, first along mapX and then along mapY, each tile taking 8 / speedScale
     * move calls with a repaintFrame after each, all inside this call; it returns only once both
     * match the target.
     */
    public void moveToward(int targetX, int targetY) {
        System.out.println(" runitself");
        while (targetX < mapX) {
            for (int step = 8 / speedScale; step > 0; step--) {
                move(3, step);
                repaintFrame();
            }
        }
        while (targetX > mapX) {
            for (int step = 8 / speedScale; step > 0; step--) {
                move(4, step);
                repaintFrame();
            }
        }
        while (targetY < mapY) {
            for (int step = 8 / speedScale; step > 0; step--) {
                move(1, step);
                repaintFrame();
            }
        }
        while (targetY > mapY) {
            for (int step = 8 / speedScale; step > 0; step--) {
                move(2, step);
                repaintFrame();
            }
        }
        moveSteps = 0;
    }

    /**
     * Runs one walking frame: at a tile boundary it checks triggers and decides whether to start a
     * new tile, then shifts the map one step and counts down to the next random encounter.
     */
    public void stepPlayer() {
        // Decisions are made only between tiles, when no step of a tile walk remains.
        if (moveSteps == 8 / speedScale | moveSteps == 0) {
            // Standing on an overlay mark offers it to the quest manager with type 3; if that
            // fires, nothing else happens this frame.
            if (MapView.getOverlay(mapX * mapCols + mapY) > 0 && questMgr.tryTrigger(levelIndex + 1, MapView.getOverlay(mapX * mapCols + mapY), 3)) {
                return;
            }
            if (pendingDir != 0) {
                pendingMove = pendingDir;
                checkTile(pendingMove);
                // Walking starts only onto terrain above zero with no event, and only when the key
                // matches the facing direction, so the first press in a new direction just turns
                // the player.
                if (tileType > 0 && tileTrigger == 0 && pendingMove == moveDir) {
                    moving = true;
                    moveSteps = 8 / speedScale;
                } else {
                    moving = false;
                }
                moveDir = pendingMove;
            }
        }
        if (moving) {
            move(pendingMove, moveSteps);
            // encounterCountdown starts at 0, so the first walking frame takes it to -1 and draws
            // a fresh 100 to 200; a battle starts on the frame it reaches 0 if the zone has
            // monsters, and the next frame draws a new count.
            encounterCountdown--;
            moveSteps--;
            if (encounterCountdown == 0 && zoneSize > 0) {
                battleUi.startBattle(zoneData, true);
            }
            if (encounterCountdown < 0) {
                encounterCountdown = randomRange(100, 200);
            }
        }
        // At a tile's end the sprite returns to frame 0 and the move request is used up.
        if (moveSteps == 0) {
            resetPlayerFrame();
            pendingMove = 0;
            moving = false;
        }
    }

    /**
     * Row change for a direction: 3 gives -1, 4 gives 1, any other 0.
     */
    public int deltaX(int direction) {
        if (direction == 3) {
            return -1;
        } else if (direction == 4) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Column change for a direction: 1 gives -1, 2 gives 1, any other 0.
     */
    public int deltaY(int direction) {
        if (direction == 1) {
            return -1;
        } else if (direction == 2) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Looks at the cell one step in direction, indexed as row * mapCols + column, and caches its
     * terrain, event and overlay in tileType, tileTrigger and zoneId; a cell with a mark and a
     * nonzero event offers a type 1 trigger. Stepping off the map clears the move and offers the
     * current cell's mark as type 2. Direction 0 inspects the player's own cell.
     */
    public void checkTile(int direction) {
        targetX = mapX + deltaX(direction);
        targetY = mapY + deltaY(direction);
        if (targetX >= 0 && targetX < mapRows && targetY >= 0 && targetY < mapCols) {
            tileType = MapView.getTerrain(targetX * mapCols + targetY);
            tileTrigger = MapView.getEvent(targetX * mapCols + targetY);
            zoneId = MapView.getOverlay(targetX * mapCols + targetY);
            if (zoneId > 0 && tileTrigger != 0 && !playerLocked) {
                questMgr.tryTrigger(levelIndex + 1, zoneId, 1);
            }
        } else {
            clearMove();
            if (MapView.getOverlay(mapX * mapCols + mapY) > 0) {
                System.out.println("in");
                if (!playerLocked) {
                    questMgr.tryTrigger(levelIndex + 1, MapView.getOverlay(mapX * mapCols + mapY), 2);
                }
                System.out.println("out");
            }
        }
    }

    /**
     * On FIRE, inspects the faced cell and, when the player stands still, offers a type 1 trigger
     * for a positive event with an overlay mark.
     */
    public void checkZoneTrigger() {
        checkTile(moveDir);
        if (moveSteps == 0 && tileTrigger > 0 && zoneId > 0) {
            System.out.println("zone==" + zoneId);
            if (!playerLocked) {
                questMgr.tryTrigger(levelIndex + 1, zoneId, 1);
            }
        }
    }

    /**
     * Zeroing tileType makes the cached cell read as unwalkable until checkTile runs again.
     */
    public void clearMove() {
        moveSteps = 0;
        moving = false;
        tileType = 0;
        tileTrigger = 0;
        zoneId = 0;
    }

    /**
     * Direction keys only record pendingDir and return false; FIRE, 8192 and 16384 are consumed.
     * 8192 opens the menu at its first tab, cursor and list start; 16384 does what returnToTitle
     * does but leaves TitleMenu.inGame unchanged. Key code 0 clears the pending direction, so
     * walking stops at the next tile boundary.
     */
    public boolean handleKey(int keyId, int keyCode) {
        switch (keyCode) {
        case GameCanvas.UP_PRESSED:
            setDirection(1);
            break;
        case GameCanvas.LEFT_PRESSED:
            setDirection(3);
            break;
        case GameCanvas.RIGHT_PRESSED:
            setDirection(4);
            break;
        case GameCanvas.DOWN_PRESSED:
            setDirection(2);
            break;
        case GameCanvas.FIRE_PRESSED:
            if (!playerLocked) {
                checkZoneTrigger();
            }
            return true;
        case 8192:
            state = 2;
            menu.cursor = 0;
            menu.currentTab = 0;
            menu.startIndex = 0;
            return true;
        case 16384:
            TitleMenu.state = 0;
            state = 1;
            titleScreen.dirty = true;
            clearText();
            return true;
        case 0:
            pendingDir = 0;
            break;
        default:
            break;
        }
        return false;
    }

    public void setDirection(int direction) {
        pendingDir = direction;
    }

    /**
     * While paused, key code 0x4000 unpauses and resumes music when resumeMusic is set, and the
     * same code is still dispatched below. In state 0 an open dialog or info page takes every key,
     * FIRE advancing or closing it; states 4 and 6 share the shop handler, and state 5 ignores
     * keys.
     */
    public boolean onKeyAction(int keyId, int keyCode) {
        if (paused && keyCode == 0x4000) {
            paused = false;
            if (resumeMusic) {
                playMusic(0, -1);
            }
        }
        switch (state) {
        case 0:
            if (dialogOpen) {
                if (keyCode == GameCanvas.FIRE_PRESSED) {
                    showNextDialogLine();
                }
                return true;
            } else if (infoVisible) {
                if (keyCode == GameCanvas.FIRE_PRESSED) {
                    clearText();
                }
                return true;
            }
            return handleKey(keyId, keyCode);
        case 1:
            return titleScreen.onKeyPressed(keyId, keyCode);
        case 2:
            return menu.handleMenuKey(keyCode);
        case 3:
            return battleUi.handleKey(keyId, keyCode);
        case 4:
            return menu.handleShopKey(keyCode);
        case 6:
            return menu.handleShopKey(keyCode);
        default:
            return false;
        }
    }

    /**
     * Acts only during map walking with no dialog panel and no locked player: it shows the title
     * screen with TitleMenu.state 6, drops the timed message and stops music.
     */
    public void onPause() {
        if (state == 0 && !textActive && !playerLocked) {
            TitleMenu.state = 6;
            state = 1;
            messageTimer = 0;
            pauseMusic();
        }
    }

}
