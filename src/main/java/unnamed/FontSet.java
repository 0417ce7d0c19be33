/*
 * Draws text with bitmap glyphs cut from one or two images loaded as resources. The constructor
 * loads each image with its table of glyph regions, then fills charIndex so a character code maps
 * straight to a glyph in either image. drawText measures the string with glyphAdvance, shifts x
 * and y for the anchor and draws each glyph with drawRegion, stepping by its width plus spacing.
 * The constructor always ends with layout 2, the bitmap path.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontSet {

    private short[] codes; // character codes of the glyphs in the first image
    private short[] secondCodes; // character codes of the glyphs in the second image
    private int[] regions; // x, y, width and height of each glyph
    private int[] secondRegions;
    private byte[] charIndex; // glyph number + 1 per character, negative for the second image
    private Image image = null;
    private Image secondImage = null;
    private int layout; // 1: system font, 2: bitmap glyphs
    private int spacing;

    public FontSet(String imageName1, String imageName2, String id1, String id2) {
        image = null;
        regions = null;
        secondImage = null;
        secondRegions = null;
        try {
            image = Image.createImage("/com/lannolor/mof/" + imageName1);
            loadRegions("/com/lannolor/mof/" + id1, 0);
            if (imageName2 != null) {
                secondImage = Image.createImage("/com/lannolor/mof/" + imageName2);
                loadRegions("/com/lannolor/mof/" + id2, 1);
            } else {
                secondImage = null;
                secondRegions = null;
                secondCodes = null;
            }
            try {
                // Char codes must be below 500; a larger code throws, the catch ends the filling,
                // and every code not yet stored keeps 0, meaning no glyph.
                charIndex = new byte[500];
                for (int i = 0; i < codes.length; i++) {
                    // Stores glyph number plus 1 so that 0 can mean no glyph; a repeated code
                    // keeps the last glyph.
                    charIndex[codes[i]] = (byte) (i + 1);
                }
                if (imageName2 != null) {
                    for (int i = 0; i < secondCodes.length; i++) {
                        // Glyph i of the second image is stored as -(i + 1), so a code present in
                        // both images ends up pointing to the second.
                        charIndex[secondCodes[i]] = (byte) ((-i) - 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        layout = 2;
        spacing = 1;
    }

    /**
     * Reads a big-endian short count, then five shorts per glyph: code, x, y, width, height. A
     * count of 3 gives 3 codes and 12 region ints. fontType 0 fills the first image's tables and
     * any other value fills the second; a read error before the end leaves both untouched.
     */
    private void loadRegions(String id, int fontType) {
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(id));
            short count = dis.readShort();
            int[] tmpRegions = new int[count << 2];
            short[] tmpCodes = new short[count];
            for (int i = 0; i < count; i++) {
                tmpCodes[i] = dis.readShort();
                tmpRegions[i << 2] = (int) dis.readShort();
                tmpRegions[(i << 2) + 1] = (int) dis.readShort();
                tmpRegions[(i << 2) + 2] = (int) dis.readShort();
                tmpRegions[(i << 2) + 3] = (int) dis.readShort();


            }
            dis.close();
            switch (fontType) {
                case 0:
                    regions = tmpRegions;
                    codes = tmpCodes;
                    break;
                default:
                    secondRegions = tmpRegions;
                    secondCodes = tmpCodes;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The advance is the glyph width. A newline (10), or a char with no glyph, advances 0.
     */
    private int glyphAdvance(char ch) {
        if (ch == 10 || charIndex[ch] == 0) {
            return 0;
        }
        if (charIndex[ch] > 0) {
            // Example: charIndex['A'] == 3 reads regions[10], the width of glyph 2.
            return regions[4 * (charIndex[ch] - 1) + 2];
        } else {
            return secondRegions[4 * (-charIndex[ch] - 1) + 2];
        }
    }

    /**
     * The bitmap height is that of the first glyph of the first image, so every glyph is taken as
     * this tall; an unknown layout gives 0.
     */
    public final int getLineHeight() {
        switch (layout) {
            case 1:
                return ((Font) null).getHeight();
            case 2:
                return regions[3];
        }
        return 0;
    }

    public final void drawText(Graphics graphics, String str, int x, int y, int anchor) {
        // Trimming first means leading and trailing spaces neither count toward the width nor
        // draw.
        str = str.trim();
        char[] chars = str.toCharArray();
        int length = str.length(), width = 0;
        Font f = null;
        switch (layout) {
            case 1:
                width = f.charsWidth(chars, 0, length);
                break;
            case 2:
                for (int i = 0; i < length; i++) {
                    // Every char adds spacing, even one with no glyph: widths 5 and 3 with spacing
                    // 1 give 10.
                    width += glyphAdvance(chars[i]) + spacing;
                }
                break;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            // With a line height of 12, y = 100 becomes 94 and the anchor becomes TOP.
            y -= getLineHeight() >> 1;
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
        }
        switch (layout) {
            case 1:
                graphics.setFont((Font) null);
                graphics.setColor(0xffffff);
                graphics.drawString(str, x, y, anchor);
                break;
            case 2:
                // BASELINE and BOTTOM both move y up one full line height, so y becomes the top of
                // the line.
                if ((anchor & Graphics.BASELINE) != 0 || (anchor & Graphics.BOTTOM) != 0) {
                    y -= getLineHeight();
                }
                // LEFT, or no horizontal flag, keeps x; with width 10, HCENTER moves x back 5 and
                // RIGHT moves it back 10.
                if ((anchor & Graphics.LEFT) == 0) {
                    if ((anchor & Graphics.HCENTER) != 0) {
                        x -= width >> 1;
                    } else if ((anchor & Graphics.RIGHT) != 0) {
                        x -= width;
                    }
                }
                for (int i = 0; i < str.length(); i++) {
                    // A char with no glyph, such as a newline, draws nothing.
                    if (charIndex[str.charAt(i)] == 0) {
                        // Advancing by spacing alone keeps the drawn positions in step with the
                        // width measured above.
                        x += spacing;
                        continue;
                    }
                    Image image = charIndex[str.charAt(i)] > 0 ? this.image : secondImage;
                    int[] reg = charIndex[str.charAt(i)] > 0 ? regions : secondRegions;
                    // Positive and negative entries both map to glyph |k| - 1 within the chosen
                    // image.
                    int byteIndex = Math.abs(charIndex[str.charAt(i)]) - 1;
                    // Transform 0 and anchor 0 draw the region unrotated with its top-left corner
                    // at (x, y).
                    graphics.drawRegion(
                            image,
                            reg[byteIndex << 2],
                            reg[(byteIndex << 2) + 1],
                            reg[(byteIndex << 2) + 2],
                            reg[(byteIndex << 2) + 3],
                            0, x, y, 0);
                    x += glyphAdvance(str.charAt(i)) + spacing;
                }
                break;
        }
    }
}
