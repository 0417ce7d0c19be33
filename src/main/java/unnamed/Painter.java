package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Painter
{
  static
  {
    Logger.create("GraphicFont");
  }

  /**
   * Always returns 0, so anchor has no effect on placement.
   */
  public final int measure(String text)
  {
    text.toCharArray();

    text.length();

    int textWidth = 0;

    return textWidth;
  }

  public final void drawString(Graphics g,
      String text, int x, int y, int anchor)
  {
    this.measure(text);

    // a-z (97..122) become upper case; then 32..90 shift down to 0..58. 'a' gives 97 → 65 → 33.
    // Other codes go through the table and fall back to glyph 10.
    for (int i = 0; i < text.length(); i++)
    {
      // get current char
      int code = text.charAt(i);

      // convert lower case to upper
      if ((code >= 97) && code <= 122)
        code -= 32;

      // printable char, shift basic
      // ASCII range to zero
      if ((code >= 32) && code <= 90)
        code -= 32;

      // look up a special glyph
      else
      {
        Integer temp;

        code = (temp = ((Integer) ((Hashtable) null)
            .get(new Integer(code)))) == null ? -1
            : temp.intValue();

        // does the glyph exist in the
        // font
        if (code < 0)
          // null glyph
          code = 10;
      }

      // check if valid glyph is being displayed
      if ((code < 0)
          || code >= ((FrameSprite) null).getFrameCount())
        // null glyph
        code = 10;

      // select the glyph frame
      ((FrameSprite) null).setFrame(code);

      // place the glyph
      ((FrameSprite) null).setPosition(x, y);

      ((FrameSprite) null).paint(g);
    }
  }
}
