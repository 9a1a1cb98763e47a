/*
 * Renders an isometric tile map from four static byte layers into two off-screen buffers and shows
 * one of them on screen. buildTileIndices maps each of 26 screen columns and 7 depth slots to a
 * flat map index. drawFloor then paints every column into the front buffer. Each scroll step draws
 * the hidden buffer from a shifted copy of the shown one plus the newly exposed cells, and the two
 * buffers swap roles. createSprites must run before any drawing, and setting needsRedraw makes the
 * next paint rebuild the whole floor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapView {
    /**
     * getStartX/getStartY shift the map window by these two values, and drawHighlight redraws
     * cells at columns tileSize+1..tileSize+4 and depths cursorOffset-1..cursorOffset.
     */
    public static int tileSize = 12;
    public static int cursorOffset = 3;

    /**
     * Layers are indexed [row][col], so a flat index i addresses [i / mapCols][i % mapCols]; a
     * value of 0 is empty and a value v > 0 draws frame v-1.
     */
    public static byte[][] baseLayer;
    public static byte[][] objectLayer;
    public static byte[][] eventLayer;
    public static byte[][] overlayLayer;

    /**
     * paint places the shown buffer at this position; scrollMap moves it by 16,8 to cancel each
     * shift of the buffer contents.
     */
    public int offsetX = -6;
    public int offsetY = 0;

    public int tileWidth = 32;
    public int rowHeight = 16;

    private Image frontBuffer;
    private Image backBuffer;
    private Graphics frontGraphics;
    private Graphics backGraphics;

    public static int mapColumns = 26;
    public static int mapDepth = 7;

    /**
     * 0 shows frontBuffer and 1 shows backBuffer; drawFrame draws into the other buffer and then
     * flips this.
     */
    private int bufferIndex = 0; // 0 or 1

    public static int[][] tileIndices;
    public int bufferWidth = 188;
    public int bufferHeight = 176;

    public int originX;
    public int originY;

    private ArrowSprite tileDrawer;
    public SpriteSet objectSprites;
    public SpriteSet eventSprites;
    public GameScreen game;
    public static boolean needsRedraw = false;

    public MapView(GameScreen game) {
        this.game = game;
        tileIndices = new int[mapColumns][mapDepth];

        if (frontBuffer == null) {
            frontBuffer = Image.createImage(bufferWidth, bufferHeight);
        }
        if (backBuffer == null) {
            backBuffer = Image.createImage(bufferWidth, bufferHeight);
        }

        frontGraphics = frontBuffer.getGraphics();
        backGraphics = backBuffer.getGraphics();
        // With this origin, isoX(0,0) is -16 and isoY(0,0) is -8.
        setOrigin(-16, -8);
        tileDrawer = new ArrowSprite(GameScreen.createFrame(0, game.bodyFrames, game.mainData), 30, 16);
    }

    public void clearSprites() {
        eventSprites = null;
        objectSprites = null;
    }

    public void createSprites() {
        eventSprites = new SpriteSet(game.itemData, game.frameSizes, game);
        objectSprites = new SpriteSet(game.decorData, game.imageSizes, game);
    }

    public void resetTiles() {
        buildTileIndices();
    }

    public void resetOffset() {
        offsetX = -6;
        offsetY = 0;
    }

    /**
     * Clears both buffers, draws every column into the front one and sets bufferIndex to 0 so
     * paint shows it; tileIndices must already describe the current position.
     */
    public void drawFloor() {
        frontGraphics.setClip(0, 0, frontBuffer.getWidth(), frontBuffer.getHeight());
        backGraphics.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
        frontGraphics.setColor(0, 0, 0);
        frontGraphics.fillRect(0, 0, frontBuffer.getWidth(), frontBuffer.getHeight());
        backGraphics.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
        System.out.println("begin to draw floor");
        drawAllColumns(frontGraphics);
        bufferIndex = 0;
        System.out.println("out initdraw");
    }

    /**
     * For example, offsetY 3 moved by 2 clamps to 4, and this then returns true.
     */
    public boolean isOffsetAtLimit() {
        if (offsetY != 4 && offsetY != -4) {
            return false;
        }
        return true;
    }

    /**
     * Pass i fills screen columns 2i and 2i+1 from starting rows that differ by one, so 13 passes
     * cover all 26 columns.
     */
    public void buildTileIndices() {
        int startX = getStartX();

        int startY = getStartY();

        for (int i = 0; i < mapColumns / 2; ++i) {
            fillIndices(startX + i, startY + i, 2 * i, tileIndices);
            fillIndices(startX + i + 1, startY + i, 2 * i + 1, tileIndices);
        }

    }

    /**
     * With tileSize 12 and odd cursorOffset 3, this gives mapX - 3 - 6 = mapX - 9.
     */
    public int getStartX() {
        if (cursorOffset % 2 == 0) {
            return GameScreen.mapX - cursorOffset - tileSize / 2;
        } else {
            return GameScreen.mapX - cursorOffset - (tileSize + 1) / 2;
        }
    }

    public int getStartY() {
        return GameScreen.mapY + cursorOffset - tileSize / 2;
    }

    /**
     * Exactly one of dx and dy should be ±1; any other pair leaves the new buffer only cleared to
     * black, and it is still shown after the flip.
     */
    public void drawFrame(int dx, int dy) {
        if (bufferIndex == 0) {
            scrollMap(backGraphics, frontBuffer, dx, dy);
        } else if (bufferIndex == 1) {
            scrollMap(frontGraphics, backBuffer, dx, dy);
        }

        bufferIndex = 1 - bufferIndex;
    }

    /**
     * Mutable images are opaque, so anything drawn before the shifted copy survives only in the
     * 16- and 8-pixel edge strips the copy leaves uncovered, while anything drawn after it lands
     * on top.
     */
    public void scrollMap(Graphics g, Image buffer, int scrollX, int scrollY) {
        g.setColor(0, 0, 0);
        g.setClip(0, 0, bufferWidth, bufferHeight);
        g.fillRect(0, 0, bufferWidth, bufferHeight);

        // Content moves right 16 and down 8, and the offsets drop by the same amounts so unmoved
        // pixels stay put: buffer x=50 shown at offsetX+50 becomes x=66 shown at (offsetX-16)+66.
        if (scrollX == -1 && scrollY == 0) {
            drawColumn(g, 0, 0, mapDepth - 1);
            drawColumn(g, 1, 0, mapDepth - 1);
            drawColumn(g, 2, 0, mapDepth - 1);

            drawColumnSprites(g, 3, 0, mapDepth - 1);
            drawColumnSprites(g, 4, 0, mapDepth - 1);
            drawColumnSprites(g, 5, 0, mapDepth - 1);
            drawColumnSprites(g, 6, 0, mapDepth - 1);
            int col = 3;

            while (true) {
                if (col >= mapColumns) {
                    g.setClip(0, 0, bufferWidth, bufferHeight);
                    g.drawImage(buffer, 16, 8, 0);
                    offsetX -= 16;
                    offsetY -= 8;
                    break;
                }

                drawColumn(g, col, 0, 1);
                ++col;
            }
        } else if (scrollX == 1 && scrollY == 0) {

            int col = 0;

            while (true) {
                if (col >= mapColumns) {
                    g.setClip(0, 0, bufferWidth, bufferHeight);
                    g.drawImage(buffer, -16, -8, 0);

                    drawColumn(g, mapColumns - 5, 0, mapDepth - 1);
                    drawColumn(g, mapColumns - 4, 0, mapDepth - 1);
                    drawColumn(g, mapColumns - 3, 0, mapDepth - 1);
                    drawColumnSprites(g, mapColumns - 2, 0, mapDepth - 2);
                    drawColumnSprites(g, mapColumns - 1, 0, mapDepth - 2);

                    offsetX += 16;
                    offsetY += 8;
                    break;
                }

                drawColumn(g, col, mapDepth - 2, mapDepth - 1);
                ++col;
            }
        } else if (scrollY == -1 && scrollX == 0) {
            drawColumn(g, 0, 0, mapDepth - 1);
            drawColumn(g, 1, 0, mapDepth - 1);
            drawColumn(g, 2, 0, mapDepth - 1);
            drawColumnSprites(g, 3, 0, mapDepth - 1);
            drawColumnSprites(g, 4, 0, mapDepth - 1);
            drawColumnSprites(g, 5, 0, mapDepth - 1);
            drawColumnSprites(g, 6, 0, mapDepth - 1);

            int col = 3;

            while (true) {
                if (col >= mapColumns) {
                    g.setClip(0, 0, bufferWidth, bufferHeight);

                    g.drawImage(buffer, -16, 8, 0);
                    offsetX += 16;
                    offsetY -= 8;
                    break;
                }

                drawColumn(g, col, mapDepth - 2, mapDepth - 1);
                ++col;
            }
        } else if (scrollY == 1 && scrollX == 0) {

            int col = 0;

            while (true) {
                if (col >= mapColumns - 2) {
                    g.setClip(0, 0, bufferWidth, bufferHeight);
                    g.drawImage(buffer, 16, -8, 0);

                    drawColumn(g, mapColumns - 5, 0, mapDepth - 1);
                    drawColumn(g, mapColumns - 4, 0, mapDepth - 1);
                    drawColumn(g, mapColumns - 3, 0, mapDepth - 1);
                    drawColumnSprites(g, mapColumns - 2, 0, mapDepth - 1);
                    drawColumnSprites(g, mapColumns - 1, 0, mapDepth - 1);
                    offsetX -= 16;
                    offsetY += 8;
                    break;
                }

                drawColumn(g, col, 0, 1);
                ++col;
            }
        }

    }

    /**
     * Each depth step adds one to the row and subtracts one from the column; for example x=5, y=9
     * with mapCols 20 gives 109, 128, 147 and so on. Off-map cells store -1.
     */
    private void fillIndices(int x, int y, int k, int[][] out) {
        for (int i = 0; i < mapDepth; ++i) {
            if (x + i < 0 || y - i < 0 || x + i >= GameScreen.mapRows || y - i >= GameScreen.mapCols) {
                out[k][i] = -1;
            } else {
                out[k][i] = (x + i) * GameScreen.mapCols + y - i;
            }
        }
    }

    public void moveOffset(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
        if (offsetY < -4) {
            offsetY = -4;
        }
        if (offsetY > 4) {
            offsetY = 4;
        }
    }

    /**
     * Out-of-range indices, including -1, read as 0 (empty) in all four getters.
     */
    public static byte getTerrain(int index) {
        return isInBounds(index) ? baseLayer[index / GameScreen.mapCols][index % GameScreen.mapCols] : 0;
    }

    public static byte getObject(int index) {
        return isInBounds(index) ? objectLayer[index / GameScreen.mapCols][index % GameScreen.mapCols] : 0;
    }

    public static byte getEvent(int index) {
        return isInBounds(index) ? eventLayer[index / GameScreen.mapCols][index % GameScreen.mapCols] : 0;
    }

    public static byte getOverlay(int index) {
        return isInBounds(index) ? overlayLayer[index / GameScreen.mapCols][index % GameScreen.mapCols] : 0;
    }

    public static boolean isInBounds(int index) {
        if (index < 0 | index >= GameScreen.mapRows * GameScreen.mapCols) {
            return false;
        }
        return true;
    }

    /**
     * A pending needsRedraw first rebuilds the buffers, which also resets bufferIndex to 0.
     */
    public void paint(Graphics g) {
        if (needsRedraw) {
            drawFloor();
            needsRedraw = false;
        }

        g.setClip(0, 0, 200, 300);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 200);
        if (bufferIndex == 0) {
            g.drawImage(frontBuffer, offsetX, offsetY - 2, 0);
        } else {
            g.drawImage(backBuffer, offsetX, offsetY - 2, 0);
        }

    }

    /**
     * screenY(x,y)+8 equals offsetY-2 + isoY+16, so drawCell puts a sprite where drawColumnSprites
     * put it in the buffer once paint shifts that buffer.
     */
    public int screenX(int x, int y) {
        return offsetX + isoX(x, y) + 16;
    }

    public int screenY(int x, int y) {
        return offsetY + isoY(x, y) + 8 - 2;
    }

    /**
     * Odd columns sit 16 pixels further right; for example, column 3, slot 2 gives -16 + 64 + 16 =
     * 64.
     */
    public int isoX(int x, int y) {
        return x % 2 != 0 ? originX + y * tileWidth + tileWidth / 2 : originX + y * tileWidth;
    }

    /**
     * Each column moves down 8 pixels, so column 3 gives -8 + 24 = 16.
     */
    public int isoY(int x, int y) {
        return originY + x * rowHeight / 2;
    }

    // 设置 ISO 原点
    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    public void drawAllColumns(Graphics g) {
        for (int i = 0; i < tileIndices.length; ++i) {
            drawColumn(g, i, 0, tileIndices[i].length - 1);
        }
    }

    /**
     * Both sets must go back to highlightMode 0 afterwards, or every later sprite draw stays
     * clipped to the highlight window.
     */
    public void drawHighlight(Graphics g) {
        eventSprites.highlightMode = 1;
        objectSprites.highlightMode = 1;

        drawCell(g, tileSize + 1, cursorOffset - 1);
        drawCell(g, tileSize + 1, cursorOffset);
        drawCell(g, tileSize + 2, cursorOffset);
        drawCell(g, tileSize + 3, cursorOffset - 1);
        drawCell(g, tileSize + 3, cursorOffset);
        drawCell(g, tileSize + 4, cursorOffset);

        eventSprites.highlightMode = 0;
        objectSprites.highlightMode = 0;
    }

    /**
     * Objects on these tiles are drawn after the event sprite; other objects are drawn with the
     * terrain. A -1 slot reads event 0 and is never a floor tile.
     */
    public boolean isFloorTile(int x, int y) {
        if (getEvent(tileIndices[x][y]) >= 1 && getEvent(tileIndices[x][y]) <= 13) {
            return true;
        }
        return false;
    }

    public void drawCell(Graphics g, int x, int y) {
        // A cell with no event is skipped even if it holds an object.
        if (tileIndices[x][y] == -1 || getEvent(tileIndices[x][y]) <= 0) {
            return;
        }

        eventSprites.drawSprite(g, screenX(x, y), screenY(x, y) + 8, getEvent(tileIndices[x][y]) - 1);
        if (isFloorTile(x, y) && getObject(tileIndices[x][y]) > 0) {
            objectSprites.drawSprite(g, screenX(x, y), screenY(x, y) + 8, getObject(tileIndices[x][y]) - 1);
        }

    }

    public void drawColumn(Graphics g, int x, int startY, int endY) {
        // Columns 24 and 25 get no terrain pass, only the sprite pass below.
        if (x < tileIndices.length - 2) {

            for (int i = startY; i < endY + 1; ++i) {
                if (tileIndices[x][i] != -1 && getTerrain(tileIndices[x][i]) > 0) {
                    tileDrawer.drawAtOrigin(g, isoX(x, i), isoY(x, i), getTerrain(tileIndices[x][i]) - 1);
                }
                if (!isFloorTile(x, i) && getObject(tileIndices[x][i]) > 0) {
                    // SpriteSet anchors images at their bottom centre, hence the +16 across and
                    // +16 down.
                    objectSprites.drawSprite(g, isoX(x, i) + 16, isoY(x, i) + 8 + 8, getObject(tileIndices[x][i]) - 1);
                }
            }
        }
        drawColumnSprites(g, x, startY, endY);
    }

    public void drawColumnSprites(Graphics g, int x, int startY, int endY) {

        for (int i = startY; i < endY + 1; ++i) {
            if (tileIndices[x][i] != -1 && getEvent(tileIndices[x][i]) > 0) {
                eventSprites.drawSprite(g, isoX(x, i) + 16, isoY(x, i) + 8 + 8, getEvent(tileIndices[x][i]) - 1);
            }
            if (isFloorTile(x, i) && getObject(tileIndices[x][i]) > 0) {
                objectSprites.drawSprite(g, isoX(x, i) + 16, isoY(x, i) + 8 + 8, getObject(tileIndices[x][i]) - 1);
            }
        }
    }
}
