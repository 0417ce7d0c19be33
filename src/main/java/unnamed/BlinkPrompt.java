/*
 * Draws a centered overlay sprite with a blinking text prompt in the lower right corner of the
 * screen, and provides a helper that encodes a string as UTF-8 bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.agave.Engine;

public final class BlinkPrompt {

    private Font font;
    private String text;
    /**
     * setColor uses only the low 24 bits, so this draws white.
     */
    private int color = 0xffffffff;

    public BlinkPrompt(Engine parent, Font font, String text) {
        this.font = font;
        this.text = text;
        
        // The shared overlay is centered once here, with the short side as width and the long side
        // as height.
        Sprite overlay = ScreenLayout.getInstance().getOverlay();
        
        overlay.setPosition(
                (ScreenLayout.getShortSide() - overlay.getWidth()) / 2,
                (ScreenLayout.getLongSide() - overlay.getHeight()) / 2);
    }

    public final void paint(Graphics g) {
        ScreenLayout.getInstance().getOverlay().paint(g);

        // the text blinks: hidden for three ticks out of eight
        if (Engine.tickCount % 8 > 2) {
            g.setColor(color);
            Engine.drawString(g, text, Engine.screenWidth - 2, Engine.screenHeight - font.getHeight() - 2,
                    Graphics.TOP | Graphics.RIGHT, font);
        }

    }
    
    /**
     * Leaves font and text null and does not position the overlay.
     */
    public BlinkPrompt() {
    }

    /**
     * Encodes each char as one, two or three UTF-8 bytes, each char on its own: 'é' (0xE9) gives
     * 0xC3 0xA9, and '€' (0x20AC) gives 0xE2 0x82 0xAC.
     */
    public static byte[] toUtf8(String text) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		try {
			final int MSK = 0x80;
			final int MSK2 = 0xC0;

			final int USK = 0x1F;
			final int USK2 = 0x3F;
			final int USK4 = 0x7;

			int c;
			for (int i = 0, len = text.length(); i < len; ++i) {
				c = 0x0 | ((int) text.charAt(i) & 0xFFFF);
				if (c >= 0 && c < 0x80) {
					bytes.write((byte) (c));
				} else if (c > 0x7F && c < 0x800) {
					bytes.write((byte) (MSK2 | ((c >>> 6) & USK)));
					bytes.write((byte) (MSK | (c & USK2)));
				} else if (c > 0x7FF && c < 0x10000) {
					bytes.write((byte) (0xE0 | ((c >>> 12) & 0xF)));
					bytes.write((byte) (MSK | ((c >>> 6) & USK2)));
					bytes.write((byte) (MSK | (c & USK2)));
				} else if (c > 0xFFFF && c < 0xFFFFF) {
					bytes.write((byte) (0xF0 | ((c >>> 18) & USK4)));
					bytes.write((byte) (MSK | ((c >>> 12) & USK2)));
					bytes.write((byte) (MSK | ((c >>> 6) & USK2)));
					bytes.write((byte) (MSK | (c & USK2)));
				}
			}
			bytes.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bytes.toByteArray();
	}
}
