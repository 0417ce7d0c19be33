/*
 * Shows a centered status line and, while a static animation flag shared by every instance is set,
 * a pawn sprite plus a cursor stepping through a cell path. show picks the text and makes it
 * visible, and centerVertically sets its row. setFrames and setAnimating drive the animation,
 * which paint advances one tick per call.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.agave.GameLogic;

public final class Banner {
	private int y;
	private int centerX;
	private String text;
	private boolean visible;
	
	private GameController controller;
	private static boolean animating;
	private static int[] frames;
	private static int spriteFrame, spriteRow, spriteColumn;
	private int frameIndex;
	
	private int tick;
	
	public Banner(GameController controller) {
		this.controller= controller;
		// Text is centered horizontally on half the screen width.
		this.centerX= GameLogic.width / 2;
	}
	
	public final void paint(final Graphics g) {
		if (visible) {
			if (!animating) {
				// For these language codes the device font draws the text; all other languages use
				// the bitmap font set.
				if (GameLogic.language == 8 || GameLogic.language == 14 || GameLogic.language == 11) {
					g.drawString(text, centerX, y, Graphics.TOP | Graphics.HCENTER);
				} else {
					GameScreen2.getFontSet().drawText(g, text, centerX, y, Graphics.TOP | Graphics.HCENTER);
				}
			} else if ((GameLogic.frameCount % 8) > 2) {
				// the text blinks while animating
				if (GameLogic.language == 8 || GameLogic.language == 14 || GameLogic.language == 11) {
					g.drawString(text, centerX, y, Graphics.TOP | Graphics.HCENTER);
				} else {
					GameScreen2.getFontSet().drawText(g, text, centerX, y, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
		if (animating) {
			final Sprite pawns= HudLayout.getInstance().getPawns();
			pawns.setFrame(spriteFrame - 2);
			pawns.setPosition(TileRenderer.tileX(spriteColumn), TileRenderer.tileY(spriteRow));
			pawns.paint(g);
			final Sprite cursor= HudLayout.getInstance().getSelector();
			tick++;
			// every fifth tick advances to the next cell of the path
			if (tick % 5 == 0) {
				// On that tick no cursor is drawn and the index moves four entries, wrapping at
				// the end: with 8 entries it goes 0, 4, 0.
				frameIndex= (frameIndex + 4) % frames.length;
			} else {
				// The first two entries of the current four-entry step are passed as the cursor's
				// column and row.
				BoardCursor.paintCursor(cursor, g, frames[frameIndex], frames[frameIndex + 1]);
			}
		}
	}
	
	public final void hide() {
		visible= false;
	}
	
	public final void show(int which) {
		// Any value other than 1 to 3 still makes the banner visible but keeps the previous text.
		visible= true;
		switch (which) {
			case 1:
				// Streaks 1 to 3 each pick their own text; any other streak, including 0, shares
				// the third one.
				switch (controller.getCurrentPlayer().getStreak()) {
					case 1:
						text= GameLogic.texts[70];
						break;
					case 2:
						text= GameLogic.texts[71];
						break;
					case 3:
						text= GameLogic.texts[72];
						break;
					default:
						text= GameLogic.texts[72];
						break;
				}
				break;
			case 2:
				// A new path animation restarts at its first step.
				frameIndex= 0;
				tick= 0;
				text= GameLogic.texts[73];
				break;
			case 3:
				text= GameLogic.texts[74];
				break;
		}
	}
	
	public final void centerVertically(int h) {
		// Height comes from the device font for device-font languages and from the bitmap font
		// otherwise.
		if (GameLogic.language == 8 || GameLogic.language == 14 || GameLogic.language == 11) {
			// Example: h 100 and font height 20 give y 40, the top of the centered line.
			y= (h - Font.getDefaultFont().getHeight()) / 2;
		} else {
			y= (h - GameScreen2.getFontSet().getLineHeight()) / 2;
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
