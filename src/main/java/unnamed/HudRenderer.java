/*
 * Draws the soft-key strip from the shared ScreenLayout. In vertical mode it shows a title sprite
 * with a centered label, then up to three frames of one shared sprite, chosen by an event code, a
 * game action and the hidden, forceOverlay and pendingHint flags. The setters hold the state that
 * paint reads, and label and selector must be set before the paths that use them.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class HudRenderer {

    private TextRenderer  renderer;
    private Font          labelFont;
    private String        label;
    private BonusManager  selector;
    private boolean       pendingHint;
    private boolean       forceOverlay;
    private boolean       hidden;

    public HudRenderer (Font labelFont, TextRenderer renderer) {
        this.renderer = renderer;
        this.labelFont = labelFont;
    }

    public final void paint (Graphics g, int eventCode, int gameAction) {
        ScreenLayout layout = ScreenLayout.getInstance();
        // Draws nothing until at least one of the dialog, text layout or layout flags is set.
        if (!ScreenLayout.isDialogActive() && !ScreenLayout.isTextLayoutReady() && !ScreenLayout.isLayoutReady()) {
            return;
        }
        if (this.renderer.isVerticalMode()) {
            layout.getTitle().paint(g);
            // White label, anchored at its horizontal center and top edge (HCENTER | TOP = 17).
            g.setColor(16777215);
            g.setFont(this.labelFont);
            g.drawString(this.label, layout.getCenterX(), layout.getCenterTextY(), 17);
        }
        // Because && binds tighter than ||, event 18 with game action 72, 73 or 74 draws frame 0
        // even while hidden.
        if (!this.hidden && eventCode != 35 && eventCode != 34 && eventCode != 33 && eventCode != 18 || eventCode == 18 && gameAction == 73 || eventCode == 18 && gameAction == 74 || eventCode == 18 && gameAction == 72) {
            drawSprite(g, 0, 0, ScreenLayout.getInstance().getSoftKeyY());
        }
        // Frame 1 on the right ignores the hidden flag.
        if (eventCode == 14 || eventCode == 46) {
            layout = ScreenLayout.getInstance();
            drawSprite(g, 1, layout.getRightX(), layout.getSoftKeyY());
        }
        // The selector is queried only when the event is not one of the listed codes, so it may be
        // null while those codes are active.
        if (!this.hidden && (eventCode != 31 && eventCode != 18 && eventCode != 14 && eventCode != 46 && eventCode != 13 && !this.selector.isActive() || this.forceOverlay || this.pendingHint && !MenuFactory.getMoveBuffer().getPlayerName())) {
            layout = ScreenLayout.getInstance();
            drawSprite(g, 2, layout.getRightX(), layout.getSoftKeyY());
        }
    }

    private static void drawSprite (Graphics g, int frame, int x, int y) {
        // Frame and position are written on the one shared sprite on every call, so each draw must
        // set both.
        Sprite icon = ScreenLayout.getInstance().getDialogBody();
        icon.setFrame(frame);
        icon.setPosition(x, y);
        icon.paint(g);
    }

    public final void setSelector (BonusManager selector) {
        this.selector = selector;
    }

    public final void setLabel (String label) {
        this.label = label;
    }

    public final void setPendingHint (boolean pending) {
        this.pendingHint = pending;
    }

    public final void setForceOverlay (boolean force) {
        this.forceOverlay = force;
    }

    public final void setHidden (boolean hidden) {
        this.hidden = hidden;
    }
}
