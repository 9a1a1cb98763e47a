/*
 * Draws frames anchored at their bottom centre, creating each frame's image from pixelData and
 * frameMap on first use and caching it. highlightMode 1 clips each draw to a fixed window and
 * restores the full clip afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSet {
    public Image[] images;
    public byte[] pixelData;
    public int[][] frameMap;
    public boolean[] loaded;
    public GameScreen game;
    public int highlightMode = 0;

    public SpriteSet(byte[] pixelData, int[][] frameMap, GameScreen game) {
        int frameCount = frameMap.length;
        this.game = game;
        this.pixelData = pixelData;
        this.frameMap = frameMap;
        this.images = new Image[frameCount];
        this.loaded = new boolean[frameCount];
    }

    public void loadImage(int index) {
        if (images[index] == null) {
            images[index] = GameScreen.createFrame(index, frameMap, pixelData);
        }
        loaded[index] = true;
    }

    public void drawSprite(Graphics g, int x, int y, int index) {
        // Out-of-range indices draw nothing, so an index of -1 is skipped.
        if (index < loaded.length && index >= 0) {
            if (!loaded[index]) {
                loadImage(index);
            }
            if (highlightMode== 1) {
                g.setClip(78, 56, 24, 40);
            } else {
                g.setClip(0, 0, 200, 200);
            }

            g.drawImage(images[index], x, y, Graphics.HCENTER | Graphics.BOTTOM);
            if (highlightMode== 1) {
                g.setClip(0, 0, 200, 200);
            }
        }
    }
}
