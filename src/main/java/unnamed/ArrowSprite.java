package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ArrowSprite {

	/* constants for adding frames */
	public int[][] frames;
	public int[] frameTimers;
	public int numAnims = 0;
	public int curAnim = 0;
	public int[] frameDelays;
	public int originX = 0;
	public int originY = 0;
	public int x;
	public int y;
	public int clipRegion = 0;
	public Image spriteImage;
	public int frameWidth;
	public int frameHeight;
	public int cellswidth;
	public int cellsheight;
	
	public ArrowSprite(Image image, int spriteWidth, int spriteHeight) {
        this(spriteWidth, spriteHeight);        // 调用双参数构造函数
        setImage(image);                // 设置图像
    }
	 public ArrowSprite(int spriteWidth, int spriteHeight) {
	        this.frameWidth = spriteWidth;         // 每帧宽度
	        this.frameHeight = spriteHeight;
	        // addAnimation fills these fixed 10-entry arrays in order, so an eleventh call runs
	        // past the end.
	        frames = new int[10][];           // 可存储10组帧动画
	        frameTimers = new int[10];        // 帧计时器数组
	        frameDelays = new int[10];
	    }
	 public void setImage(Image img) {
	        if(spriteImage != null) {
	            spriteImage = null;
	        }
	        spriteImage = img;
	        // Integer division: a 100 px wide image with 25 px frames gives 4 columns, and
	        // leftover edge pixels are never drawn.
	        cellswidth = spriteImage.getWidth() / frameWidth;  // 计算图片可分割成的列数
	        cellsheight = spriteImage.getHeight() / frameHeight; // 计算图片可分割成的行数
	    }
	 public void draw(Graphics g, int cellIndex) {
	        // Row-major order: with 4 columns, cell 6 is column 2, row 1.
	        draw(g, cellIndex % cellswidth, cellIndex / cellswidth);  // 将索引转换为行列坐标
	    }

	 public void draw(Graphics g, int cellX, int cellY) {
	        draw(g, x, y, cellX, cellY);
	    }

	 public void draw(Graphics g, int x, int y, int frameId) {
	        drawAtOrigin(g, x, y, frames[frameId][frameTimers[frameId] / frameDelays[frameId]]);
	    }

	/**
	 * 根据行列坐标在指定位置绘制精灵
	 * @param g 图形对象
	 * @param x 绘制位置X坐标
	 * @param y 绘制位置Y坐标
	 * @param cellX 帧在图中的列号
	 * @param cellY 帧在图中的行号
	 */
	 public void draw(Graphics g, int x, int y, int cellX, int cellY) {
	        int regionX = x;
	        int regionY = y;
	        // Clips to one frame, then shifts the sheet so the wanted cell lands inside it. The
	        // clip is reset to the full 176x208 screen afterwards, so a
	        // caller's clip is lost.
	        g.setClip(regionX, regionY, this.frameWidth, this.frameHeight);
	        if(this.clipRegion == 1) {
	            g.clipRect(78, 56, 24, 40);
	        }
	        g.drawImage(spriteImage, regionX - cellX * this.frameWidth, regionY - cellY * this.frameHeight, Graphics.TOP | Graphics.LEFT);
	        g.setClip(0, 0, 176, 208);
	    }
	
	
	/**
	 * 在指定位置减去原点偏移后绘制精灵
	 * @param g 图形对象
	 * @param x 绘制位置X坐标
	 * @param y 绘制位置Y坐标
	 * @param frameId 要绘制的帧索引
	 */
	 public void drawAtOrigin(Graphics g, int x, int y, int frameId) {
	     this.draw(g, 
	               x - originX, 
	               y - originY, 
	               frameId % cellswidth, 
	               frameId / cellswidth);
	 }
	 /**
		 * 初始化计时数据和帧数组
		 * @param actions 动作帧二维数组
		 * @param delays 帧切换延迟时间数组
		 */
		 public void setAnimations(int[][] actions, int[] delays) {
			frameDelays = delays;
			frames = actions;
			// frameTimers keeps its 10 entries, so actions may hold at most 10 animations.
			numAnims = frames.length;
		}
		/**
		 * 添加动画序列
		 * @param actions 帧索引序列
		 * @param delay 帧切换延迟时间
		 */
		 public void addAnimation(int[] actions, int delay) {
	        frameDelays[numAnims] = delay;      // 设置当前动画组的延迟时间
	        frames[numAnims] = actions;         // 设置帧序列
	        frameTimers[numAnims] = 0;          // 重置帧计时器
	        this.numAnims++;               // 增加动画组计数
	    }

		/**
		 * 重置指定动画的帧计时器
		 * @param frame 动画索引
		 */
		 public void resetFrame(int frame) {
			this.frameTimers[frame] = 0;
		}

		 public void draw(Graphics g) {
	        draw(g, frames[curAnim][frameTimers[curAnim] / frameDelays[curAnim]]);
	    }

		 public void setCurrentAnim(int anim) {
	        curAnim = anim;
	    }

		 public void setAnchor(int x, int y) {
			this.originX = x;
			this.originY = y;
		}
		 public void setPosition(int x, int y) {
	        // Stores the top-left corner, so draw(g) needs no further origin offset.
	        this.x = x - this.originX;
	        this.y = y - this.originY;
	    }
		 public void nextFrameAt(int i) {
			// The timer wraps at frame count times delay, and the shown frame is timer / delay.
			// With 3 frames and delay 4, it counts 0 to 11 and shows each frame for 4 ticks.
			this.frameTimers[i] = (this.frameTimers[i] + 1)
					% (this.frames[i].length * this.frameDelays[i]);
		}
		/**
		 * 将当前动画前进一帧
		 */
		 public void nextFrame() {
			this.nextFrameAt(this.curAnim);
		}
		 public void setCurrentTimer(int timer){
			// Sets the timer of the current animation. Keep the value below frame count times
			// delay.
			frameTimers[curAnim]=timer;
		}
}
