package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.agave.Engine;

public final class Banner {
	private int y;
	private int centerX;
	private String text;
	private boolean visible;
	
	private GameState controller;
	private static boolean animating;
	private static int[] frames;
	private static int spriteFrame, spriteRow, spriteColumn;
	private int frameIndex;
	
	private int tick;
	
	public Banner(GameState controller) {
		this.controller= controller;
		// Text is centered horizontally on half the short screen side.
		this.centerX= ScreenLayout.getShortSide() / 2;
	}
	
	public final void paint(final Graphics g) {
		// Languages 8, 11 and 14 use the device font through drawString, and all others use
		// BitmapFont. centerVertically follows the same split.
		if (visible) {
			if (!animating) {
				if (Engine.language == 8 || Engine.language == 14 || Engine.language == 11) {
					g.drawString(text, centerX, y, Graphics.TOP | Graphics.HCENTER);
				} else {
					BitmapFont.getInstance().drawText(g, text, centerX, y, Graphics.TOP | Graphics.HCENTER);
				}
			} else if ((Engine.frameCounter % 8) > 2) {
				// the text blinks while animating
				if (Engine.language == 8 || Engine.language == 14 || Engine.language == 11) {
					g.drawString(text, centerX, y, Graphics.TOP | Graphics.HCENTER);
				} else {
					BitmapFont.getInstance().drawText(g, text, centerX, y, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
		// Animation state is static and shared by every Banner. setFrames must supply frames
		// before animating is set, or this block fails on null.
		if (animating) {
			final Sprite digits= ScreenLayout.getInstance().getCountIcon();
			// The frame is offset by 2, so spriteFrame must be at least 2.
			digits.setFrame(spriteFrame - 2);
			digits.setPosition(Geometry.toScreenX(spriteColumn), Geometry.toScreenY(spriteRow));
			digits.paint(g);
			final Sprite cursor= ScreenLayout.getInstance().getEmblem();
			tick++;
			// every fifth tick advances to the next cell of the path
			if (tick % 5 == 0) {
				// frames holds groups of four ints, with column then row first. Its length must be
				// a multiple of 4 so that frameIndex + 1 stays in range; for example, length 8
				// cycles 0, 4, 0. The cursor is skipped on the advancing tick, one tick in five.
				frameIndex= (frameIndex + 4) % frames.length;
			} else {
				CursorState.paintCursor(cursor, g, frames[frameIndex], frames[frameIndex + 1]);
			}
		}
	}
	
	public final void hide() {
		visible= false;
	}
	
	public final void show(int which) {
		visible= true;
		// Case 1 picks text by hit count, and counts outside 1..3 share the third text. Case 2
		// also restarts the path animation. Other values keep the previous text.
		switch (which) {
			case 1:
				switch (controller.getCountdown().getHits()) {
					case 1:
						text= Engine.texts[70];
						break;
					case 2:
						text= Engine.texts[71];
						break;
					case 3:
						text= Engine.texts[72];
						break;
					default:
						text= Engine.texts[72];
						break;
				}
				break;
			case 2:
				frameIndex= 0;
				tick= 0;
				text= Engine.texts[73];
				break;
			case 3:
				text= Engine.texts[74];
				break;
		}
	}
	
	public final void centerVertically(int h) {
		// Height comes from the view image for device-font languages and from the bitmap line
		// height otherwise.
		if (Engine.language == 8 || Engine.language == 14 || Engine.language == 11) {
			y= (h - controller.getView().getImage().getHeight()) / 2;
		} else {
			y= (h - BitmapFont.getInstance().getLineHeight()) / 2;
		}
	}
	
	public static boolean isAnimating() {
		return animating;
	}
	
	public static void setAnimating(boolean animating) {
		Banner.animating= animating;
	}
	
	public static void setFrames(int[] frames, int spriteFrame, int spriteRow, int spriteColumn) {
		Banner.frames= frames;
		Banner.spriteFrame= spriteFrame;
		Banner.spriteRow= spriteRow;
		Banner.spriteColumn= spriteColumn;
	}
}
