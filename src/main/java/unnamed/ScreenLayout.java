/*
 * Keeps one shared set of sprites, loaded by numeric id through CheckersGame.loadSprite, together
 * with the screen coordinates derived from them. Sprites come and go in groups: initMenuLayout and
 * unloadLayout handle the menu group behind the loaded guard, layoutForState and unload handle the
 * in-game group, loadDialog and releaseDialog a dialog subset, and loadOverlay and clearOverlay a
 * single overlay. Three static flags record which groups are in place, and HudRenderer and
 * MenuView test them before drawing. Geometry treats the short screen side as width and the long
 * side as height, so results do not change with orientation. Each load and release ends with
 * scanSheets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.agave.Engine;

public final class ScreenLayout {

    private static ScreenLayout instance;
    /**
     * These flags are static, so HudRenderer and MenuView read them without calling getInstance;
     * they are reset to false only when getInstance first creates the instance.
     */
    private static boolean layoutReady;
    private static boolean textLayoutReady;
    private static boolean dialogActive;
    private Sprite           backgroundSprite;
    private Sprite           markerSprite;
    private Sprite           bottomBar;
    private Sprite           barSprite;
    private Sprite           counterSprite;
    private Sprite           clockSprite;
    private Sprite           dialogFrame;
    private Sprite           buttonSprite;
    private Sprite           panelSprite;
    private Sprite           dialogBody;
    private Sprite           statIconSprite;
    private Sprite           rowIconSprite;
    private Sprite           centerSprite;
    private Sprite           emblemSprite;
    private Sprite           countIconSprite;
    private Sprite           titleSprite;
    private Sprite           highlightSprite;
    private Sprite           focusSprite;
    private Sprite           leftIconSprite;
    private Sprite           rightIconSprite;
    private Sprite           cursorSprite;
    private Sprite           overlaySprite;
    /**
     * Guards initMenuLayout and unloadLayout so each does its work once per load cycle.
     */
    private boolean          loaded;
    /**
     * softKeyY, rightX, lineHeight, centerX, centerTextY and itemGap are computed by
     * initMenuLayout.
     */
    private int              softKeyY;
    private int              rightX;
    private int              lineHeight;
    private int              centerX;
    private int              centerTextY;
    private int              itemGap;
    /**
     * clockX through ownerY come from layoutForState, except barX and barY, which layoutBar sets
     * for both layoutForState and loadDialog.
     */
    private int              clockX;
    private int              textY;
    private int              firstCounterIconX;
    private int              firstCounterX;
    private int              secondCounterIconX;
    private int              iconY;
    private int              secondCounterX;
    private int              barX;
    private int              barY;
    private int              ownerY;
    /**
     * Inset menu over the bar, built by createCursorMenu; layoutForState keeps an existing one,
     * while loadDialog always replaces it.
     */
    private GameScreen2      focusMenu;

    private ScreenLayout () {
    }

    public static ScreenLayout getInstance () {
        // Created on first use; the flags are reset only on this first call.
        if (instance == null) {
            instance = new ScreenLayout();
            layoutReady = false;
            textLayoutReady = false;
            dialogActive = false;
        }
        return instance;
    }

    public final Sprite getBottomBar () {
        return this.bottomBar;
    }

    public final Sprite getBackground () {
        return this.backgroundSprite;
    }

    public final Sprite getCounter () {
        return this.counterSprite;
    }

    public final Sprite getEmblem () {
        return this.emblemSprite;
    }

    public final Sprite getStatIcon () {
        return this.statIconSprite;
    }

    public final Sprite getRowIcon () {
        return this.rowIconSprite;
    }

    public final Sprite getCenter () {
        return this.centerSprite;
    }

    public final Sprite getCountIcon () {
        return this.countIconSprite;
    }

    public final Sprite getLeftIcon () {
        return this.leftIconSprite;
    }

    public final Sprite getRightIcon () {
        return this.rightIconSprite;
    }

    public final Sprite getClock () {
        return this.clockSprite;
    }

    public final Sprite getMarker () {
        return this.markerSprite;
    }

    public final Sprite getPanel () {
        return this.panelSprite;
    }

    public final Sprite getButton () {
        return this.buttonSprite;
    }

    public final Sprite getDialogBody () {
        return this.dialogBody;
    }

    public final Sprite getFocus () {
        return this.focusSprite;
    }

    public final Sprite getCursor () {
        return this.cursorSprite;
    }

    public final Sprite getHighlight () {
        return this.highlightSprite;
    }

    public final Sprite getDialogFrame () {
        return this.dialogFrame;
    }

    public final Sprite getTitle () {
        return this.titleSprite;
    }

    public final Sprite getOverlay () {
        return this.overlaySprite;
    }

    public final void loadOverlay () {
        this.overlaySprite = CheckersGame.loadSprite(32);
        scanSheets();
    }

    public final void initMenuLayout (MenuView menuView, Font labelFont) {
        // Runs only once until unloadLayout clears loaded, so a repeated call keeps the first
        // geometry even if the font differs.
        if (!this.loaded) {
            this.loaded = true;
            this.panelSprite = CheckersGame.loadSprite(0);
            this.focusSprite = CheckersGame.loadSprite(6);
            this.buttonSprite = CheckersGame.loadSprite(3);
            this.dialogFrame = CheckersGame.loadSprite(4);
            this.titleSprite = CheckersGame.loadSprite(12);
            this.highlightSprite = CheckersGame.loadSprite(5);
            this.dialogBody = CheckersGame.loadSprite(26);
            this.cursorSprite = CheckersGame.loadSprite(29);
            this.markerSprite = CheckersGame.loadSprite(66);
            // The menu view starts with the focus sprite and is centered now that the sprite's
            // width is known.
            menuView.setSprite(this.focusSprite);
            menuView.centerSprite();
            int titleX = (getShortSide() - this.titleSprite.getWidth()) / 2;
            // The title is centered inside a strip as tall as the dialog body at the bottom of the
            // long side; softKeyY below is that strip's top, and rightX lines the body's right
            // edge up with the screen's.
            int titleY = getLongSide() - this.dialogBody.getHeight() + (this.dialogBody.getHeight() - this.titleSprite.getHeight()) / 2;
            this.titleSprite.setPosition(titleX, titleY);
            this.centerX = getShortSide() / 2;
            this.centerTextY = this.titleSprite.getY() + (this.titleSprite.getHeight() - labelFont.getHeight()) / 2;
            this.softKeyY = getLongSide() - this.dialogBody.getHeight();
            this.rightX = getShortSide() - this.dialogBody.getWidth();
            int panelX = (getShortSide() - this.panelSprite.getWidth()) / 2;
            // Multiplying by 11/20 instead of halving places the panel slightly below center: a
            // long side of 320 and a panel height of 200 give 120 * 11 / 20 = 66 rather than 60.
            int panelY = (getLongSide() - this.panelSprite.getHeight()) * 11 / 20;
            this.panelSprite.setPosition(panelX, panelY);
            int buttonX = (getShortSide() - this.buttonSprite.getWidth()) / 2;
            // The button sits directly above the panel, and the dialog frame is centered on the
            // panel's top edge.
            int buttonY = panelY - this.buttonSprite.getHeight();
            this.buttonSprite.setPosition(buttonX, buttonY);
            int frameX = (getShortSide() - this.dialogFrame.getWidth()) / 2;
            int frameY = panelY - this.dialogFrame.getHeight() / 2;
            this.dialogFrame.setPosition(frameX, frameY);
            // Splits the panel height left after the frame and six text lines into five gaps.
            // Example: panel 200, frame 40 and font 20 give (200 - 40 - 120) / 5 = 8, so
            // lineHeight is 28.
            this.itemGap = (this.panelSprite.getHeight() - this.dialogFrame.getHeight() - 6 * labelFont.getHeight()) / 5;
            this.lineHeight = labelFont.getHeight() + this.itemGap;
            layoutReady = true;
            scanSheets();
        }
    }

    public final void layoutForState (Font labelFont, int state) {
        // States 0 to 3 each choose a set of six state sprites. Any other value keeps the current
        // set, and if no set was loaded, layoutBar fails with a NullPointerException on
        // centerSprite.
        switch (state) {
            case 0:
                this.centerSprite       = CheckersGame.loadSprite(36);
                this.rightIconSprite    = CheckersGame.loadSprite(40);
                this.leftIconSprite     = CheckersGame.loadSprite(43);
                this.rowIconSprite      = CheckersGame.loadSprite(47);
                this.statIconSprite     = CheckersGame.loadSprite(51);
                this.countIconSprite    = CheckersGame.loadSprite(59);
                break;
            case 1:
                this.centerSprite       = CheckersGame.loadSprite(35);
                this.rightIconSprite    = CheckersGame.loadSprite(39);
                this.leftIconSprite     = CheckersGame.loadSprite(42);
                this.rowIconSprite      = CheckersGame.loadSprite(46);
                this.statIconSprite     = CheckersGame.loadSprite(50);
                this.countIconSprite    = CheckersGame.loadSprite(58);
                break;
            case 2:
                this.centerSprite       = CheckersGame.loadSprite(34);
                this.rightIconSprite    = CheckersGame.loadSprite(38);
                this.leftIconSprite     = CheckersGame.loadSprite(43);
                this.rowIconSprite      = CheckersGame.loadSprite(45);
                this.statIconSprite     = CheckersGame.loadSprite(49);
                this.countIconSprite    = CheckersGame.loadSprite(57);
                break;
            case 3:
                this.centerSprite       = CheckersGame.loadSprite(33);
                this.rightIconSprite    = CheckersGame.loadSprite(37);
                this.leftIconSprite     = CheckersGame.loadSprite(41);
                this.rowIconSprite      = CheckersGame.loadSprite(44);
                this.statIconSprite     = CheckersGame.loadSprite(48);
                this.countIconSprite    = CheckersGame.loadSprite(56);
                break;
        }
        // The bar and bottom-bar sprites load for every state.
        barSprite           = CheckersGame.loadSprite(62);
        backgroundSprite    = CheckersGame.loadSprite(67);
        bottomBar           = CheckersGame.loadSprite(68);
        counterSprite       = CheckersGame.loadSprite(69);
        clockSprite         = CheckersGame.loadSprite(70);
        emblemSprite        = CheckersGame.loadSprite(71);
        this.backgroundSprite.setPosition(0, 0);
        this.bottomBar.setPosition(0, getLongSide() - this.bottomBar.getHeight());
        // The counter is inset by half its width, and the clock starts one more counter width past
        // that; both are centered vertically in the bottom bar.
        this.counterSprite.setPosition(this.counterSprite.getWidth() / 2, this.bottomBar.getY() + (this.bottomBar.getHeight() - this.counterSprite.getHeight()) / 2);
        this.clockSprite.setPosition(this.counterSprite.getWidth() / 2 + this.counterSprite.getWidth() + this.counterSprite.getWidth() / 2, this.bottomBar.getY() + (this.bottomBar.getHeight() - this.clockSprite.getHeight()) / 2);
        this.layoutBar();
        this.centerSprite.setPosition((getShortSide() - this.centerSprite.getWidth()) / 2, (getLongSide() - this.centerSprite.getHeight()) / 2);
        // Clock text starts after the clock sprite plus a third of its width. Example: a counter
        // of 20 and a clock of 15 give 10 + 20 + 10 + 15 + 5 = 60.
        this.clockX = this.counterSprite.getWidth() / 2 + this.counterSprite.getWidth() + this.counterSprite.getWidth() / 2 + this.clockSprite.getWidth() + this.clockSprite.getWidth() / 3;
        this.textY = this.bottomBar.getY() + (this.bottomBar.getHeight() - labelFont.getHeight()) / 2;
        // The space left after the clock text, two count icons and two three-character counters is
        // split into three equal gaps. Example: short side 240, clockX 60, text widths 30 and 20
        // and icon 12 give (240 - 90 - 24 - 40) / 3 = 28, then 118, 131, 179 and 192 for the four
        // x values.
        int availableWidth = (getShortSide() - (this.clockX + labelFont.stringWidth("00:00")) - (this.countIconSprite.getWidth() << 1) - (labelFont.stringWidth("X00") << 1)) / 3;
        this.firstCounterX = this.clockX + labelFont.stringWidth("00:00") + availableWidth;
        this.firstCounterIconX = this.firstCounterX + this.countIconSprite.getWidth() + 1;
        this.secondCounterX = this.firstCounterIconX + labelFont.stringWidth("X00") + availableWidth;
        this.secondCounterIconX = this.secondCounterX + this.countIconSprite.getWidth() + 1;
        this.iconY = this.bottomBar.getY() + (this.bottomBar.getHeight() - this.countIconSprite.getHeight()) / 2;
        this.ownerY = this.bottomBar.getY() + (this.bottomBar.getHeight() - this.emblemSprite.getHeight()) / 2;
        // The inset menu is kept across state changes and built only when missing.
        if (this.focusMenu == null) {
            this.createCursorMenu();
        }
        // The flag is set only after every position above has been computed.
        textLayoutReady = true;
        scanSheets();
    }

    public final void loadDialog (int type) {
        // Types 1 to 3 pick a center sprite and count icon; any other type keeps the current ones.
        switch (type) {
            case 1:
                this.centerSprite       = CheckersGame.loadSprite(35);
                this.countIconSprite    = CheckersGame.loadSprite(58);
                break;
            case 2:
                this.centerSprite       = CheckersGame.loadSprite(34);
                this.countIconSprite    = CheckersGame.loadSprite(57);
                break;
            case 3:
                this.centerSprite       = CheckersGame.loadSprite(33);
                this.countIconSprite    = CheckersGame.loadSprite(56);
                break;
        }
        // The bar must be loaded before layoutBar, which takes a remainder by its width, and
        // createCursorMenu must follow layoutBar because it reads barX and barY.
        this.barSprite = CheckersGame.loadSprite(62);
        this.centerSprite.setPosition((getShortSide() - this.centerSprite.getWidth()) / 2, (getLongSide() - this.centerSprite.getHeight()) / 2);
        this.layoutBar();
        this.createCursorMenu();
        dialogActive = true;
        scanSheets();
    }

    public final void releaseDialog () {
        // Releases the bar and the ids for all three dialog types, whatever type was loaded, and
        // drops the inset menu with them.
        dialogActive = false;
        Engine.releaseResource(62);
        Engine.releaseResource(58);
        Engine.releaseResource(35);
        Engine.releaseResource(57);
        Engine.releaseResource(34);
        Engine.releaseResource(56);
        Engine.releaseResource(33);
        this.barSprite = null;
        this.countIconSprite = null;
        this.centerSprite = null;
        this.focusMenu = null;
        scanSheets();
    }

    private void layoutBar () {
        // Centers the bar horizontally by its trimmed width and vertically by its sprite height.
        this.barX = (getShortSide() - this.barWidth()) / 2;
        this.barY = (getLongSide() - this.barSprite.getHeight()) / 2;
        this.barSprite.setPosition(this.barX, this.barY);
    }

    private int barWidth () {
        // Takes four fifths of the center sprite's width, rounded down to a whole number of bar
        // tiles. Example: a center of 200 and a tile of 24 give 160 - 160 % 24 = 144, which is six
        // tiles.
        int extraWidth = this.centerSprite.getWidth() / 5;
        return this.centerSprite.getWidth() - extraWidth - (this.centerSprite.getWidth() - extraWidth) % this.barSprite.getWidth();
    }

    public final void paintBar (Graphics g) {
        int currentX;
        // Frame 0 draws the left cap, frame 1 fills the middle and frame 2 draws the right cap.
        // Example: barX 48 with a 144-pixel bar of 24-pixel tiles puts the caps at 48 and 168 and
        // the fill at 72, 96, 120 and 144.
        this.barSprite.setFrame(0);
        this.barSprite.setPosition(this.barX, this.barY);
        this.barSprite.paint(g);
        this.barSprite.setFrame(1);
        for (currentX = this.barX + this.barSprite.getWidth(); currentX < this.barX + this.barWidth() - this.barSprite.getWidth(); currentX += this.barSprite.getWidth()) {
            this.barSprite.setPosition(currentX, this.barY);
            this.barSprite.paint(g);
        }
        this.barSprite.setFrame(2);
        this.barSprite.setPosition(this.barX + this.barWidth() - this.barSprite.getWidth(), this.barY);
        this.barSprite.paint(g);
    }

    private void createCursorMenu () {
        // Insets the menu 5 pixels on every side of the bar, so it is 10 pixels narrower and 10
        // pixels shorter.
        this.focusMenu = new GameScreen2(this.barWidth() - 10, this.barSprite.getHeight() - 10, 66);
        this.focusMenu.setPosition(this.barX + 5, this.barY + 5);
        this.focusMenu.activate();
    }

    public final void clearOverlay () {
        // Releases only the sprite that loadOverlay loaded.
        Engine.releaseResource(32);
        this.overlaySprite = null;
        scanSheets();
    }

    // Reads every entry of the shared sheet list; the entries are not used.
    private static void scanSheets () {
        Vector sheets = SpriteSheet.sheets;
        for (int i = 0; i < sheets.size(); i++) {
            sheets.elementAt(i);
        }
    }

    public final void unloadLayout () {
        // Does nothing unless initMenuLayout loaded the group; clearing layoutReady makes
        // MenuView.paintItems skip drawing, and a later initMenuLayout reloads everything.
        if (this.loaded) {
            this.loaded = false;
            layoutReady = false;
            Engine.releaseResource(12);
            Engine.releaseResource(26);
            Engine.releaseResource(3);
            Engine.releaseResource(0);
            Engine.releaseResource(6);
            Engine.releaseResource(66);
            Engine.releaseResource(5);
            Engine.releaseResource(29);
            Engine.releaseResource(4);
            this.titleSprite = null;
            this.dialogFrame = null;
            this.dialogBody = null;
            this.buttonSprite = null;
            this.panelSprite = null;
            this.focusSprite = null;
            this.markerSprite = null;
            this.highlightSprite = null;
            this.cursorSprite = null;
            scanSheets();
        }
    }

    public final void unload (boolean clearMenu) {
        // Releases every id that any state of layoutForState can load, plus the shared bottom-bar
        // group. dialogActive is left as it is, and the inset menu survives unless clearMenu is
        // true.
        textLayoutReady = false;
        Engine.releaseResource(70);
        Engine.releaseResource(68);
        Engine.releaseResource(67);
        Engine.releaseResource(69);
        Engine.releaseResource(62);
        Engine.releaseResource(71);
        Engine.releaseResource(43);
        Engine.releaseResource(42);
        Engine.releaseResource(43);
        Engine.releaseResource(41);
        Engine.releaseResource(40);
        Engine.releaseResource(39);
        Engine.releaseResource(38);
        Engine.releaseResource(37);
        Engine.releaseResource(51);
        Engine.releaseResource(50);
        Engine.releaseResource(49);
        Engine.releaseResource(48);
        Engine.releaseResource(47);
        Engine.releaseResource(46);
        Engine.releaseResource(45);
        Engine.releaseResource(44);
        Engine.releaseResource(59);
        Engine.releaseResource(58);
        Engine.releaseResource(57);
        Engine.releaseResource(56);
        Engine.releaseResource(36);
        Engine.releaseResource(35);
        Engine.releaseResource(34);
        Engine.releaseResource(33);
        this.clockSprite = null;
        this.bottomBar = null;
        this.backgroundSprite = null;
        this.counterSprite = null;
        this.barSprite = null;
        this.emblemSprite = null;
        this.leftIconSprite = null;
        this.rightIconSprite = null;
        this.statIconSprite = null;
        this.rowIconSprite = null;
        this.countIconSprite = null;
        this.centerSprite = null;
        if (clearMenu) {
            this.focusMenu = null;
        }
        scanSheets();
    }

    public final void reset () {
        // Full unload that also drops the inset menu.
        this.unload(true);
    }

    public final int getRightX () {
        return this.rightX;
    }

    public final int getSoftKeyY () {
        return this.softKeyY;
    }

    /**
     * Returns clockX, the x where the clock text starts, not itemGap.
     */
    public final int getItemGap () {
        return this.clockX;
    }

    /**
     * Returns textY, the top of text centered in the bottom bar.
     */
    public final int getLineHeight () {
        return this.textY;
    }

    public final int getFirstCounterIconX () {
        return this.firstCounterIconX;
    }

    public final int getSecondCounterIconX () {
        return this.secondCounterIconX;
    }

    public final int getFirstCounterX () {
        return this.firstCounterX;
    }

    public final int getSecondCounterX () {
        return this.secondCounterX;
    }

    public final int getOwnerY () {
        return this.ownerY;
    }

    public final int getIconY () {
        return this.iconY;
    }

    /**
     * The gap between menu lines, computed by initMenuLayout.
     */
    public final int getItemGapValue () {
        return this.itemGap;
    }

    /**
     * Returns lineHeight, the font height plus the item gap, which MenuView uses as row spacing.
     */
    public final int getSecondIconX () {
        return this.lineHeight;
    }

    public final int getCenterX () {
        return this.centerX;
    }

    public final int getCenterTextY () {
        return this.centerTextY;
    }

    public final GameScreen2 getFocusMenu () {
        return this.focusMenu;
    }

    public static boolean isDialogActive () {
        return dialogActive;
    }

    public static boolean isTextLayoutReady () {
        return textLayoutReady;
    }

    public static boolean isLayoutReady () {
        return layoutReady;
    }

    public static int getShortSide () {
        // Example: a 240x320 or a 320x240 screen gives 240 here and 320 from getLongSide; on a
        // square screen both return the same side.
        if (Engine.screenWidth < Engine.screenHeight) {
            return Engine.screenWidth;
        }
        return Engine.screenHeight;
    }

    public static int getLongSide () {
        if (Engine.screenWidth < Engine.screenHeight) {
            return Engine.screenHeight;
        }
        return Engine.screenWidth;
    }
}
