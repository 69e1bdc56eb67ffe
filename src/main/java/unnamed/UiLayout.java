/*
 * Loads UI labels and layout rows from /bin/uiform_1.bin and draws layout entries as fill
 * rectangles, animated or fixed-frame sprites, and wrapped, scrolling or outlined text. Rows are
 * addressed by group and index, and all drawing reads columns of the static layouts table through
 * getBounds, which shifts positions by cx and cy. The constructor must run before any drawing.
 * reloadResources must run before drawSprite, because it builds the per-screen Animation objects
 * and the play-state arrays that sprite drawing indexes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class UiLayout {
	private static String[] labels; //所有ui字符串
	public static int cx; //渲染起始X坐标
	public static int cy; //渲染起始Y坐标
	public static short[][][] layouts; //渲染区块表: [2]动画组索引, [3]动画索引, [4]动画帧(-1:按动画状态播放), [5]填充色索引, [9..12]区域, [14]文字绘制方式
	private static short[][] uiStrIndexes;  //所有ui字符串的字符索引组合
	private static Loader[] screens = new Loader[10];
	private static Anim[] animations = new Anim[50];
	private static Animation[] screenAnimations = new Animation[10];
	private static short[][][] playStates = new short[10][][]; //每个动画的播放状态
	private static int scrollOffset = 0; //滚动文本的滚动位置
	public static int scrollState = 0; //当前滚动文本的状态标识
	private static int threshold = 1500;  //触发滚动的阈值
	private static long lastScrollTime = 0;		//最后一次触发的时间
	private static int uiState;
	private static short spriteGroup;
	private static short spriteIndex;
	private static short spriteFrame;

	public UiLayout() {
		String path = "/bin/uiform_1.bin";
		try {
			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
			readLabels(in);
			readLayouts(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// getBounds subtracts these offsets, so a stored x of 10 is drawn at 82 and each y moves
		// down by 16.
		cx = -72;
		cy = -16;
	}

	private static void readLabels(DataInputStream in) throws IOException {
		labels = new String[in.readShort()];
		uiStrIndexes = new short[labels.length][];

		// Each label is a count-prefixed list of character-index shorts followed by a UTF string.
		for(int i = 0; i < labels.length; ++i) {
			uiStrIndexes[i] = new short[in.readShort()];

			for(int j = 0; j < uiStrIndexes[i].length; ++j) {
				uiStrIndexes[i][j] = in.readShort();
			}

			labels[i] = in.readUTF();
		}

	}

	private static void readLayouts(DataInputStream in) throws IOException {
		layouts = new short[in.readShort()][][];

		for(int i = 0; i < layouts.length; ++i) {
			layouts[i] = new short[in.readShort()][];

			for(int j = 0; j < layouts[i].length; ++j) {
				// Every row holds a fixed 18 shorts read in order, so the column positions listed
				// on the layouts field depend on this width.
				layouts[i][j] = new short[18];

				for(int k = 0; k < 18; ++k) {
					layouts[i][j][k] = in.readShort();
				}
			}
		}

	}

	/**
	 * Releases every existing animation and resource, then loads the requested ids from
	 * /bin/uires_1.bin into the shared arrays. Each loaded screen then gets a new Animation and a
	 * zeroed two-short play state for each of its animations.
	 */
	public static void reloadResources(int[] ids) {
		Loader[] loaders = screens;
		Anim[] anims = animations;

		int i;
		for(i = 0; i < screenAnimations.length; ++i) {
			if(screenAnimations[i] != null) {
				screenAnimations[i].release();
				screenAnimations[i] = null;
			}
		}

		for(i = 0; i < loaders.length; ++i) {
			if(loaders[i] != null) {
				loaders[i].release();
			}
		}

		for(i = 0; i < anims.length; ++i) {
			if(anims[i] != null) {
				anims[i].release();
			}
		}

		Loader.load("/bin/uires_1.bin", ids, screens, animations);

		for(i = 0; i < screens.length; ++i) {
			if(screens[i] != null) {
				screenAnimations[i] = new Animation(screens[i]);
				playStates[i] = new short[screens[i].animationCount][2];

				for(int j = 0; j < playStates[i].length; ++j) {
					playStates[i][j][0] = 0;
					playStates[i][j][1] = 0;
				}
			}
		}

	}

	private static short getSpriteGroup(int group, int index) {
		return layouts[group][index][2];
	}

	private static short getSpriteIndex(int group, int index) {
		return layouts[group][index][3];
	}

	private static int getFillColor(int group, int index) {
		// A colour column of zero or below means no fill and returns -1; a positive value indexes
		// ColorTable.colors.
		return layouts[group][index][5] <= 0?-1:ColorTable.colors[layouts[group][index][5]];
	}

	public static short[] getBounds(int group, int index) {
		short[] bounds = new short[4];
		System.arraycopy(layouts[group][index], 9, bounds, 0, 4);
		bounds[0] -= cx;
		bounds[1] -= cy;
		return bounds;
	}

	public static final void drawText(Graphics g, String text, int group, int index, int anchor, int color, int style, int state) {
		short[] bounds = getBounds(group, index);
		// 0: 区域内换行, 1: 滚动显示, 其他: 描边文字
		switch(layouts[group][index][14]) {
		case 0:
			TextRenderer.drawWrapped(g, text, new StoredRect(bounds[0], bounds[1], bounds[2], bounds[3]), color, 0x3b68);
			return;
		case 1:
			// A change of state restarts the scroll at the top and restarts the delay timer.
			if(scrollState != state) {
				scrollOffset = 0;
				scrollState = state;
				lastScrollTime = System.currentTimeMillis();
			}

			int textHeight = TextRenderer.drawScrolling(g, text, scrollOffset, bounds[0], bounds[1], bounds[2], bounds[3], anchor, color, 0x3b68);
			// After 1500 ms, text taller than the box moves up one unit per call. Once it has
			// scrolled past its own height, the offset jumps to the box height so the text
			// re-enters from below. With a box height of 40 and a text height of 100, the offset
			// runs 0, -1, ... -101 and then resets to 40.
			if(System.currentTimeMillis() - lastScrollTime >= threshold && textHeight > bounds[3]) {
				--scrollOffset;
			}

			if(-scrollOffset > textHeight) {
				scrollOffset = bounds[3];
			}

			return;
		default:
			int outlineColor = 0x3b68;
			short[] textBounds = getBounds(group, index);
			int x;
			int y;
			// 17 is Graphics.HCENTER | TOP, so the text is centred on the box's horizontal middle
			// at its top edge; other anchors start 2 units inside the top-left corner.
			if(anchor == 17) {
				x = textBounds[0] + textBounds[2] / 2;
				y = textBounds[1];
			} else {
				x = textBounds[0] + 2;
				y = textBounds[1] + 2;
			}

			// Four copies shifted one unit left, right, down and up form the outline beneath the
			// final text, which is drawn in the given colour.
			if(outlineColor >= 0) {
				g.setColor(outlineColor);
				g.drawString(text, x + 1, y, anchor);
				g.drawString(text, x - 1, y, anchor);
				g.drawString(text, x, y + 1, anchor);
				g.drawString(text, x, y - 1, anchor);
			}

			g.setColor(color);
			g.drawString(text, x, y, anchor);
		}
	}

	public static void setState(int state) {
		if(uiState != state) {
			uiState = state;
		}

	}

	public static void drawItem(Graphics g, int group, int index, int animState) {
		if(index == -1) {
			System.out.println("ui数据已经被逻辑删除");
		} else {
			if(getFillColor(group, index) != -1) {
				short[] bounds = getBounds(group, index);
				g.setColor(getFillColor(group, index));
				g.fillRect(bounds[0], bounds[1], bounds[2], bounds[3]);
			}

			if(getSpriteGroup(group, index) >= 0) {
				drawSprite(g, group, index, getBounds(group, index), animState);
			}

		}
	}

	public static void drawSprite(Graphics g, int group, int index, short[] bounds, int animState) {
		spriteGroup = getSpriteGroup(group, index);
		spriteIndex = getSpriteIndex(group, index);
		spriteFrame = layouts[group][index][4];
		if(spriteGroup < 0) {
			return;
		} else {
			int centerX = bounds[0] + bounds[2] / 2;
			int centerY = bounds[1] + bounds[3] / 2;
			screenAnimations[spriteGroup].setPosition(centerX, centerY);
			Loader.activeAnims = animations;
			// A column 4 value of -1 plays the animation from its stored play state. A
			// non-negative animState replaces that state and resets its second entry to 0, while
			// -1 keeps the current state. Any other column value draws that fixed frame.
			if(spriteFrame == -1) {
				if(animState != -1) {
					playStates[spriteGroup][spriteIndex][0] = (short)animState;
					playStates[spriteGroup][spriteIndex][1] = 0;
				}

				screenAnimations[spriteGroup].draw(g, spriteIndex, playStates[spriteGroup][spriteIndex]);
			} else {
				screenAnimations[spriteGroup].drawFrame(g, spriteFrame);
			}

		}
	}

	public static void setRunning() {
		Controller.running = true;
	}

	/**
	 * Reads the play state of the sprite for layout row 13, index 1 and reports whether both
	 * entries are still zero.
	 */
	public static boolean isEmptyState(int group, int index) {
		spriteGroup = getSpriteGroup(13, 1);
		spriteIndex = getSpriteIndex(13, 1);
		short[] animData = playStates[spriteGroup][spriteIndex];
		return animData[0] == 0 && animData[1] == 0;
	}
}
