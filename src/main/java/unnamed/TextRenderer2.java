/*
 * Draws text with a bitmap font and converts board coordinates to screen positions, using the
 * shared GameScreen set through setMetrics, which getScreenX and getScreenY need to be called
 * first.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer2 {
   private static GameScreen metrics;

    public static void setMetrics(GameScreen s) {
        metrics = s;
    }

    public static GameScreen getMetrics() {
        return metrics;
    }

    public static int encodeCell(int x, int y) {
        // Example: (2, 3) gives 7 and (1, 3) gives 6.
        return x % 2 == 0 ? (y << 1) + 1 : y << 1;
    }

   public static int getScreenX(int column) {
      // Example: column 2 gives center x + 15 + 2 * the column count.
      return ScreenLayout.getInstance().getCenter().getX() + 15 + metrics.getColumnCount() * column;
   }

   public static int getScreenY(int row) {
      return ScreenLayout.getInstance().getCenter().getY() + 15 + metrics.getRowCount() * row;
   }

   public final int measure(String text) {
      text.toCharArray();
      text.length();
      return 0;
   }

   public final void drawText(Graphics graphics, String text, int x, int y, int anchor) {
      int width = this.measure(text);
      // Bit 4 keeps x as the left edge; otherwise bit 1 centers the text on x and bit 8
      // right-aligns it.
      if ((anchor & 4) == 0) {
         if ((anchor & 1) != 0) {
            x -= width >> 1;
         } else if ((anchor & 8) != 0) {
            x -= width;
         }
      }

      for (int index = 0; index < text.length(); index++) {
         int glyph;
         // lower case letters are drawn with the upper case glyphs
         if ((glyph = text.charAt(index)) >= 'a' && glyph <= 'z') {
            glyph -= 32;
         }

         // Characters from space to Z map to glyph 0 upward, so A becomes glyph 33.
         if (glyph >= ' ' && glyph <= 'Z') {
            glyph -= 32;
         } else {
            Integer mapped;
            if ((glyph = (mapped = (Integer)((Hashtable)null).get(new Integer(glyph))) == null ? -1
                  : mapped.intValue()) < 0) {
               glyph = 10;
            }
         }

         // Glyph 10 is the fallback for any index outside the sprite's frames.
         if (glyph < 0 || glyph >= ((FrameSprite)null).getFrameCount()) {
            glyph = 10;
         }

         ((FrameSprite)null).setFrame(glyph);
         ((FrameSprite)null).setPosition(x, y);
         ((FrameSprite)null).paint(graphics);
      }
   }
}
