/*
 * Shows a loading screen: the shared splash sprite, centred on the GameLogic screen size in the
 * constructor, with a message near the bottom that blinks by frame count. The no-argument
 * constructor sets nothing, leaving font and text null.
 */
package unnamed;

import com.lannolor.agave.GameLogic;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class LoadingScreen {
    private Font font;
    private String text;
    private int color;

    public LoadingScreen(GameLogic game, Font font, String message) {
        // -1 has every RGB bit set, so setColor draws the message in white.
        color = -1;
        this.font = font;
        this.text = message;
        // The shared splash sprite is centred once here and only painted afterwards.
        Sprite splash = HudLayout.getInstance().getSplash();
        splash.setPosition((GameLogic.width - splash.getWidth()) / 2,
                            (GameLogic.height - splash.getHeight()) / 2);
    }

    public final void paint(Graphics g) {
        HudLayout.getInstance().getSplash().paint(g);
        // The text shows on 5 of every 8 frames, when frameCount mod 8 is 3 to 7, which makes it
        // blink.
        if (GameLogic.frameCount % 8L > 2L) {
            g.setColor(color);
            GameLogic.drawWrappedText(g, text, GameLogic.width - 2,
                                GameLogic.height -
                                (2 * font.getHeight()) - 2, 24, font);
        }
    }

    public LoadingScreen() {}
}
