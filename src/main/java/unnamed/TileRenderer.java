/*
 * Draws the pawns of a board of 8 rows by 4 columns with the one pawn sprite from HudLayout. Each
 * pawn is centred in its cell, whose size is an eighth of the inner screen.
 */
package unnamed;

import com.lannolor.mof.GameLogic;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TileRenderer {

    private Board map;

    // ------------------------------------------------------------------------------------------
    
    public TileRenderer(Board map) {
        this.map = map;
    }
    
    /**
     * Example: an inner width of 160 gives cells 20 wide, so a 16-pixel sprite sits (20 - 16) / 2
     * = 2 pixels past the column's x.
     */
    public static int tileX(int col) {
        return Layout.columnX(col) + ((GameScreen.getInnerWidth() / 8)  - HudLayout.getInstance().getPawns().getWidth()) / 2;
    }

    public static int tileY(int row) {
        return Layout.rowY(row) + ((GameScreen.getInnerHeight() / 8) - HudLayout.getInstance().getPawns().getHeight()) / 2;
    }

    public final void paint(Graphics g) {
        Sprite icon;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 4; x++) {
                int tile = map.getCell(y, x);
                if (!GameLogic.isEmpty(tile)) {
                    icon = HudLayout.getInstance().getPawns();
                    // The frame is the cell value minus 2. The one shared sprite is moved and
                    // painted again for each pawn.
                    icon.setFrame(tile - 2);
                    // The screen column comes from Layout.rowParityOffset, so it depends on both
                    // the row and the column.
                    icon.setPosition(tileX(Layout.rowParityOffset(y, x)), tileY(y));
                    icon.paint(g);
                }
            }
        }
    }
}
