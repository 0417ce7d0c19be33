/*
 * Lays out and paints a scrolling panel's rows and the cursor over the selected row, in one of two
 * modes chosen by the view's loaded flag. Loaded mode centers rows horizontally and steps them by
 * the cursor sprite's height; the other mode keeps each row's x and steps by the HUD row step.
 * enableSprite and disableSprite switch the mode and the cursor sprite together. One of them, or
 * setCursorSprite followed by centerCursor, must run before any method that reads the cursor.
 * paintSelection also needs setModel and setSelector first.
 */
package unnamed;

import com.lannolor.agave.GameLogic;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Menu {

    private Sprite cursor;
    private Font font;
    private GameScreen2 view;
    private ScrollPanel model;
    private ItemSlots selector;
    private WidgetRow[] rows;
    private int cursorX;

    public Menu(Font font, GameScreen2 view) {
        this.view = view;
        this.font = font;
        buildRows();
    }

    /**
     * Builds four single-widget rows from frame sprites constructed with 8, 7, 6 and 5, each given
     * value 65; each row's width is its frame's width.
     */
    private void buildRows() {
        ClippedFrameSprite[] frames = new ClippedFrameSprite[4];
        frames[0] = new ClippedFrameSprite(8);
        frames[1] = new ClippedFrameSprite(7);
        frames[2] = new ClippedFrameSprite(6);
        frames[3] = new ClippedFrameSprite(5);

        this.rows = new WidgetRow[frames.length];

        for (int i = 0; i < this.rows.length; i++) {
            frames[i].setValue(65);
            this.rows[i] = new WidgetRow(frames[i].getWidth(), new Widget[]{frames[i]});
        }
    }

    public final void layoutRows(ScrollPanel panel) {
        WidgetRow[] items = panel.getItems();

        if (this.view.isLoaded()) {
            int x = (GameLogic.width - items[0].getWidth()) / 2;
            // Splits the vertical slack evenly: a 200-pixel window with 4 rows and a 40-pixel
            // cursor gives (200 - 160) / 2 = 20 above the rows.
            int offset = (getTopHeight() - items.length * this.cursor.getHeight()) / 2;
            // Each row then sits centered inside its cursor-height slot and is pushed down by a
            // third of the cursor height.
            int y = getTopY() + offset + (this.cursor.getHeight() - items[0].getHeight()) / 2 + this.cursor.getHeight() / 3;
            placeRows(items, x, y, this.cursor.getHeight());
        } else {
            int spacing = PopupPanel.getTextHeight();
            int offset = (getTopHeight() - spacing - items.length * HudLayout.getInstance().getRowStep() + HudLayout.getInstance().getRowGap()) / 2;
            int y = getTopY() + spacing / 2 + offset + HudLayout.getInstance().getRowGap();
            // An x of -1 tells placeRows to keep each row's own x.
            placeRows(items, -1, y, HudLayout.getInstance().getRowStep());
        }
    }

    private static void placeRows(WidgetRow[] rows, int x, int startY, int step) {
        int y = startY;
        for (int i = 0; i < rows.length; i++) {
            // Rows are spaced by step from startY, in array order.
            rows[i].setOrigin(x == -1 ? rows[i].getOriginX() : x, y);
            y += step;
        }
    }

    public static void applySelection(ScrollPanel panel) {
        WidgetRow[] items = panel.getItems();

        for (int i = 0; i < items.length; i++) {
            for (int j = 0; j < items[i].getItems().length; j++) {
                // Every widget in every row is cast to TextBlock, so the panel may hold only
                // TextBlock items here.
                TextBlock selected = (TextBlock) items[i].getItem(j);
                selected.setColor(-1, 1);
                selected.setColor(-1, 2);
            }
        }
    }

    public final void paintSelection(Graphics g) {
        if (this.view.isLoaded()) {
            for (int i = 0; i < this.model.getItems().length; i++) {
                // A padlock is drawn at the origin of each row whose slot the selector reports as
                // enabled. Nothing is drawn outside loaded mode.
                if (this.selector.isSlotEnabled(i)) {
                    WidgetRow row = this.model.getItem(i);
                    Sprite icon = HudLayout.getInstance().getPadlock();
                    icon.setPosition(row.getOriginX(), row.getOriginY());
                    icon.paint(g);
                }
            }
        }
    }

    public final void paintCursor(Graphics g, ScrollPanel panel) {
        int y = rowY(panel.getItem(panel.getSelectedIndex()));
        this.cursor.setPosition(this.cursorX, y);
        this.cursor.paint(g);
    }

    public final int rowY(WidgetRow row) {
        if (this.view.isLoaded()) {
            // Centers the cursor on the row's height, then lifts it 2 pixels.
            return row.getOriginY() - (this.cursor.getHeight() - row.getHeight()) / 2 - 2;
        }
        // Centers on the font height instead, then nudges down by an eighth of the difference:
        // cursor 40 and font 16 give originY - 12 + 3.
        return row.getOriginY() - (this.cursor.getHeight() - this.font.getHeight()) / 2 + (this.cursor.getHeight() - this.font.getHeight()) / 8;
    }

    public static int getTopY() {
        return HudLayout.getInstance().getWindow().getY();
    }

    private static int getTopHeight() {
        return HudLayout.getInstance().getWindow().getHeight();
    }

    public final int getCursorHeight() {
        return this.cursor.getHeight();
    }

    public final WidgetRow[] getRows() {
        return this.rows;
    }

    public final void enableSprite() {
        this.view.setLoaded(true);
        // Cursor and mode change together, so rowY and layoutRows use the matching sprite height.
        // centerCursor then recomputes x for the new sprite's width.
        this.cursor = HudLayout.getInstance().getSkinBar();
        centerCursor();
    }

    public final void disableSprite() {
        this.view.setLoaded(false);
        this.cursor = HudLayout.getInstance().getSelectBar();
        centerCursor();
    }

    /**
     * Does not recenter; call centerCursor after a width change.
     */
    public final void setCursorSprite(Sprite cursor) {
        this.cursor = cursor;
    }

    public final void centerCursor() {
        this.cursorX = (GameLogic.width - this.cursor.getWidth()) / 2;
    }

    public static void layoutHeader(ScrollPanel panel) {
        panel.setTitleGap(getTopY() - panel.getTitle().getHeight() + PopupPanel.getTextHeight() / 2);
        Sprite window = HudLayout.getInstance().getWindow();
        Sprite closeIcon = HudLayout.getInstance().getCloseIcon();
        panel.setOrigin(window.getX() + closeIcon.getWidth() / 2, 0);
        // Height reduces to the window bottom minus a quarter text height: window y 40, height 200
        // and text height 16 give 236. Width drops two close-icon widths, while the origin is
        // inset by half of one.
        panel.setSize(window.getWidth() - (closeIcon.getWidth() << 1),
                GameLogic.height - (GameLogic.height - (getTopY() + getTopHeight())) - PopupPanel.getTextHeight() / 4);
    }

    public static void layoutFooter(ScrollPanel panel) {
        // Footer layout spans the whole screen with no title gap.
        panel.setTitleGap(0);
        panel.setOrigin(0, 0);
        panel.setSize(GameLogic.width, GameLogic.height);
    }

    public final void layoutItem(ScrollPanel panel) {
        layoutHeader(panel);
        // Same as the header layout, but one close-icon width wider.
        panel.setSize(panel.getWidth() + HudLayout.getInstance().getCloseIcon().getWidth(), panel.getHeight());
    }

    public final void updateItem(ScrollPanel panel) {
        // The selector is resumed before either layout is applied.
        this.selector.resume();
        layoutItem(panel);
    }

    public final void resetItem(ScrollPanel panel) {
        this.selector.resume();
        layoutFooter(panel);
    }

    public final void setModel(ScrollPanel model) {
        this.model = model;
    }

    public final void setSelector(ItemSlots selector) {
        this.selector = selector;
    }

    public final GameScreen2 getView() {
        return this.view;
    }
}
