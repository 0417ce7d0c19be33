/*
 * Paints the HUD overlay. In loaded mode it draws the caption bar, then up to three frames of the
 * shared icon sprite, chosen from the screen type, a flags value and its own hidden, extra and
 * pressed switches. setSelector must run before painting, because the third icon's test can query
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Overlay {

    private ItemSlots selector;
    private GameScreen2 view;
    private String caption;
    private boolean pressed;
    private boolean extra;
    private boolean hidden;
    private Font font;

    public Overlay(Font font, GameScreen2 view) {
        this.view = view;
        this.font = font;
    }

    public final void paintOverlay(Graphics g, int type, int flags) {
        HudLayout hud = HudLayout.getInstance();

        if (this.view.isLoaded()) {
            hud.getTextBar().paint(g);
            g.setColor(-1);
            g.setFont(this.font);
            g.drawString(this.caption, hud.getCenterX(), hud.getLabelY(), 17); // Graphics.TOP | Graphics.HCENTER
        }

        // Frame 0 shows unless hidden or the type is 18, 33, 34 or 35. Type 18 with flags 72, 73
        // or 74 shows it even when hidden, since && binds tighter than ||.
        if (!this.hidden && type != 35 && type != 34 && type != 33 && type != 18
                || type == 18 && (flags == 73 || flags == 74 || flags == 72)) {
            drawSprite(g, 0, 0, HudLayout.getInstance().getBarTop());
        }

        if (type == 14 || type == 46) {
            HudLayout hud2 = HudLayout.getInstance();
            drawSprite(g, 1, hud2.getBarWidth(), hud2.getBarTop());
        }

        // Frame 2 needs not hidden plus one of three cases: a type outside 13, 14, 18, 31 and 46
        // with the selector unpaused, the extra switch, or pressed while the roster is inactive.
        if (!this.hidden && (type != 31 && type != 18 && type != 14 && type != 46 && type != 13
                && !this.selector.isPaused() || this.extra
                || this.pressed && !StandingsBuilder.getRoster().isActive())) {
            HudLayout hud3 = HudLayout.getInstance();
            drawSprite(g, 2, hud3.getBarWidth(), hud3.getBarTop());
        }
    }

    private static void drawSprite(Graphics g, int frameIndex, int x, int y) {
        // The icon sprite is shared, so its frame and position are set on every draw.
        Sprite sprite = HudLayout.getInstance().getIcons();
        sprite.setFrame(frameIndex);
        sprite.setPosition(x, y);
        sprite.paint(g);
    }

    public final void setSelector(ItemSlots selector) {
        this.selector = selector;
    }

    public final void setCaption(String caption) {
        this.caption = caption;
    }

    public final String getCaption() {
        return this.caption;
    }

    public final void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public final void setExtra(boolean extra) {
        this.extra = extra;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
