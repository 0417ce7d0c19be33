/*
 * Draws a centred title and a subtitle in a fixed font, placing the title at a given vertical
 * position and the subtitle at half the screen's long side.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel
{

    private Font font;
    private String title;
    private String subtitle;
    private int centerX;
    private int centerY;
    private int subtitleY;
    private int color;

    public TextLabel(int i, Font font1)
    {
        // The value -1 sets the subtitle colour to white, because setColor uses only the low 24
        // bits.
        color = -1;
        font = font1;
        centerX = ScreenMetrics.getShortSide() / 2;
        centerY = i;
        subtitleY = ScreenMetrics.getLongSide() / 2;
    }

    public final void draw(Graphics g)
    {
        g.setFont(font);
        if(com.lannolor.agave.Settings.platformId == 8 || com.lannolor.agave.Settings.platformId == 14 || com.lannolor.agave.Settings.platformId == 11)
        {
            g.setColor(-1);
            // Anchor 17 is HCENTER | TOP, so the top edge is raised by half the font height to
            // centre the title on centerY.
            g.drawString(title, centerX, centerY - font.getHeight() / 2, 17);
        } else
        {
            TextRenderer.getFontConfig().drawText(g, title, centerX, centerY, 3);
        }
        g.setColor(color);
        g.drawString(subtitle, centerX, subtitleY, 17);
    }

    public final void setSubtitle(String s)
    {
        subtitle = s;
    }

    public final void setTitle(String s)
    {
        title = s;
    }
}
