/*
 * Lays out and paints a menu over the panel sprite from ScreenLayout. The constructor builds four
 * single-item rows, and layoutMenu, positionMenu and the other layout methods place a
 * GameScreen2's rows and bounds using panel geometry. showFocus and hideFocus switch the
 * renderer's vertical mode and the selection sprite together. A selection sprite must be set,
 * through setSprite, showFocus or hideFocus, before centerSprite, layoutMenu or paintSelection
 * runs. setMenu and setSelector must come before paintItems and the layout resets.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MenuView {

    private Sprite        selectorSprite;
    private Font          labelFont;
    private int           selectorX;
    private ItemRow[]     items;
    private GameScreen2   menu;
    private BonusManager  selector;
    private TextRenderer  renderer;

    public MenuView (Font labelFont, TextRenderer renderer) {
        this.renderer = renderer;
        this.labelFont = labelFont;
        createItems();
    }

    private void createItems () {
        // Each item is laid out with 65 before its width sizes the row that wraps it.
        AlignedItem[] items = new AlignedItem[] { new AlignedItem(11), new AlignedItem(10), new AlignedItem(9), new AlignedItem(8) };
        this.items = new ItemRow[items.length];
        int i = 0;
        while (i < this.items.length)  {
            items[i].layout(65);
            this.items[i] = new ItemRow(items[i].getWidth(), new Animatable[] { items[i] });
            ++i;
        }
    }

    public final void layoutMenu (GameScreen2 menu) {
        ItemRow[] items = menu.getItems();
        if (this.renderer.isVerticalMode()) {
            // Vertical mode centers the first row horizontally and stacks rows one
            // selection-sprite height apart. Example: panel top 40, panel height 200, four rows,
            // sprite height 30 and row height 20 give 40 + (200 - 120) / 2 + (30 - 20) / 2 + 30 /
            // 3 = 95, so the rows sit at 95, 125, 155 and 185.
            int x = (ScreenLayout.getShortSide() - items[0].getWidth()) / 2;
            int y = getMenuTop() + (getMenuHeight() - items.length * this.selectorSprite.getHeight()) / 2 + (this.selectorSprite.getHeight() - items[0].getHeight()) / 2 + this.selectorSprite.getHeight() / 3;
            placeRows(items, x, y, this.selectorSprite.getHeight());
        } else {
            // Otherwise rows keep their x and are spaced by getSecondIconX, which returns the
            // layout's lineHeight (font height plus item gap). The stack is centered in what
            // remains of the panel after the view spacing, then moved down by one item gap.
            int y = getMenuTop()
                    + GameView.getSpacing() / 2
                    + (getMenuHeight() - GameView.getSpacing() - items.length
                            * ScreenLayout.getInstance().getSecondIconX() + ScreenLayout.getInstance().getItemGapValue()) / 2
                    + ScreenLayout.getInstance().getItemGapValue();
            placeRows(items, -1, y, ScreenLayout.getInstance().getSecondIconX());
        }
    }

    // An x of -1 keeps each row's current x.
    private static void placeRows (ItemRow[] items, int x, int y, int spacing) {
        // Rows are placed top to bottom, and y grows by spacing after each row.
        int i = 0;
        while (i < items.length) {
            items[i].setPosition(x == -1 ? items[i].getX() : x, y);
            ++i;
            y += spacing;
        }
    }

    public static void initAnimations (GameScreen2 menu) {
        ItemRow[] items = menu.getItems();
        int i = 0;
        while (i < items.length) {
            int j = 0;
            // Every item in every row must be a TextItem, or the cast throws ClassCastException;
            // slots 1 and 2 both get color -1.
            while (j < items[i].getItems().length) {
                TextItem textItem = (TextItem) items[i].getItem(j);
                textItem.setColor(-1, 1);
                textItem.setColor(-1, 2);
                ++j;
            }
            ++i;
        }
    }

    public final void paintItems (Graphics g) {
        if (!ScreenLayout.isLayoutReady()) {
            return;
        }
        if (this.renderer.isVerticalMode()) {
            int i = 0;
            while (i < this.menu.getItems().length) {
                // Only in vertical mode, the cursor sprite is drawn at the corner of each row
                // whose index the selector reports open; one shared sprite is moved for each row.
                if (this.selector.isSlotOpen(i)) {
                    ItemRow itemRow = this.menu.getItem(i);
                    Sprite settingsIndicator = ScreenLayout.getInstance().getCursor();
                    settingsIndicator.setPosition(itemRow.getX(), itemRow.getY());
                    settingsIndicator.paint(g);
                }
                ++i;
            }
        }
    }

    public final void paintSelection (Graphics g, GameScreen2 menu) {
        ItemRow itemRow = menu.getItem(menu.getFocusIndex());
        // Vertical mode centers the selection sprite on the row and lifts it 2 pixels; otherwise
        // it centers on the font height and moves down by an eighth of the difference. Example:
        // sprite 30, row or font height 14 and row y 100 give 100 - 8 - 2 = 90 in vertical mode
        // and 100 - 8 + 2 = 94 otherwise.
        int y = this.renderer.isVerticalMode() 
                ? itemRow.getY() - (this.selectorSprite.getHeight() - itemRow.getHeight()) / 2 - 2 
                : itemRow.getY() - (this.selectorSprite.getHeight() - this.labelFont.getHeight()) / 2 + (this.selectorSprite.getHeight() - this.labelFont.getHeight()) / 8;
        this.selectorSprite.setPosition(this.selectorX, y);
        this.selectorSprite.paint(g);
    }

    public static int getMenuTop () {
        return ScreenLayout.getInstance().getPanel().getY();
    }

    private static int getMenuHeight () {
        return ScreenLayout.getInstance().getPanel().getHeight();
    }

    public final ItemRow[] getItems () {
        return this.items;
    }

    public final void showFocus () {
        this.renderer.setVerticalMode(true);
        this.selectorSprite = ScreenLayout.getInstance().getHighlight();
        this.centerSprite();
    }

    public final void hideFocus () {
        this.renderer.setVerticalMode(false);
        this.selectorSprite = ScreenLayout.getInstance().getFocus();
        this.centerSprite();
    }

    public final void setSprite (Sprite sprite) {
        this.selectorSprite = sprite;
    }

    public final void centerSprite () {
        // Example: a short side of 240 and a 200-pixel sprite give x = 20.
        this.selectorX = (ScreenLayout.getShortSide() - this.selectorSprite.getWidth()) / 2;
    }

    public static void positionMenu (GameScreen2 menu) {
        // Starts the menu a title-row height above the panel top, moved down by half the view
        // spacing, so the rows sit on the panel.
        menu.setY(getMenuTop() - menu.getTitleRow().getHeight() + GameView.getSpacing() / 2);
        Sprite panel = ScreenLayout.getInstance().getPanel();
        Sprite icon = ScreenLayout.getInstance().getMarker();
        menu.setPosition(panel.getX() + icon.getWidth() / 2, 0);
        // The height expression reduces to panel top plus panel height, which is the panel's
        // bottom edge, minus a quarter of the spacing. The width trims two marker widths from the
        // panel, while x is shifted in by half a marker.
        menu.setSize(panel.getWidth() - (icon.getWidth() << 1), ScreenLayout.getLongSide() - (ScreenLayout.getLongSide() - (getMenuTop() + getMenuHeight())) - GameView.getSpacing() / 4);
    }

    public static void resetMenuBounds (GameScreen2 menu) {
        menu.setY(0);
        menu.setPosition(0, 0);
        menu.setSize(ScreenLayout.getShortSide(), ScreenLayout.getLongSide());
    }

    public final void layoutWithIcon (GameScreen2 menu) {
        positionMenu(menu);
        // The net width is the panel width minus one marker width, since positionMenu removed two.
        menu.setSize(menu.getWidth() + ScreenLayout.getInstance().getMarker().getWidth(), menu.getHeight());
    }

    public final void refreshLayout (GameScreen2 menu) {
        // The selector is deactivated before the bounds change, here and in resetLayout.
        this.selector.deactivate();
        this.layoutWithIcon(menu);
    }

    public final void resetLayout (GameScreen2 menu) {
        this.selector.deactivate();
        resetMenuBounds(menu);
    }

    public final void setMenu (GameScreen2 menu) {
        this.menu = menu;
    }

    public final void setSelector (BonusManager selector) {
        this.selector = selector;
    }

    public final TextRenderer getPlatform () {
        return this.renderer;
    }
}
