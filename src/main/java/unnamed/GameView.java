/*
 * Draws one text message over the game screen: show stores the text, sets its center to half the
 * short screen side across and Settings.getTop down, and moves the sender there; paint4 then
 * paints the screen and the message on top.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameView {

    private String message = "";
    private Font font;
    private int centerY;
    private int centerX;

    public GameView(Font font, Settings settings) {
        this.font = font;
    }

    public final void show(Screen screen, String msg) {
        message = msg;
        SmsSender sender = screen.getSender();
        int h = Settings.getTop();
        centerY = h;
        int w = Game.getShortSide() / 2;
        centerX = w;
        sender.place(w, h);
    }

    public final void paint4(Graphics g, int gameStatus) {
        Game.getInstance().getScreen().paint(g);

        // Status 46 draws no message; otherwise the global value tested below picks font drawing
        // or the text renderer.
        if (gameStatus != 46) {

            if (com.lannolor.agave.b.a == 8 || com.lannolor.agave.b.a == 14 || com.lannolor.agave.b.a == 11) {
                g.setFont(font);
                g.setColor(-1);
                // A TOP anchor shifted up by half the font height centers the text on centerY, as
                // VCENTER does below; e.g. height 12 and centerY 100 put the top at 94.
                g.drawString(message, centerX, centerY - (font.getHeight() / 2), Graphics.TOP|Graphics.HCENTER);
            }
            else {
                Renderer.getTextRenderer().drawText(g, message, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    public static int getLineHeight() {
        return Game.getInstance().getScreen().getHeight();
    }

    public final void setMessage(String msg) {
        message = msg;
    }
}
