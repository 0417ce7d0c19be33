/*
 * Draws a heading through the shared font set at a fixed y, then a text line at the screen's
 * vertical midpoint. Both are centered horizontally on the screen width read at construction.
 */
package unnamed;

import com.lannolor.agave.GameLogic;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CenteredLabel {

    private Font font;
    private String heading;
    private int centerX;
    private int y;
    private String text;
    private int color;
    private int centerY;

    public CenteredLabel(int y, Font font) {
        // -1 sets every RGB bit, so the text line draws white.
        this.color = -1;
        this.font = font;
        this.centerX = GameLogic.width / 2;
        this.y = y;
        this.centerY = GameLogic.height / 2;
    }

    public final void render(Graphics g) {
        g.setFont(this.font);
        GameScreen2.getFontSet().drawText(g, this.heading, this.centerX, this.y, 3);
        g.setColor(this.color);
        g.drawString(this.text, this.centerX, this.centerY, 17);
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setHeading(String heading) {
        this.heading = heading;
    }
}
