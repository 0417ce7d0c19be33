package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * <b>Geometry</b> paints the pieces of the board to a
 * <see cref="Graphics"/> instance.
 */
public final class Geometry {
    /** The board whose cells are painted */
    private Board model;

    /**
     * @return the x-coordinate of a piece icon centred in the cell whose
     *         screen x-coordinate is computed from x
     */
    public static int getScreenX(int x) {
        // Centres the icon in its cell. For example, a cell at 30 with width 30 and an icon 20
        // wide gives 30 + 5 = 35.
        return TextRenderer2.getScreenX(x)
                + (TextRenderer2.getMetrics().getWidth() - ScreenLayout
                        .getInstance().getCountIcon().getWidth()) / 2;
    }

    /**
     * @return the y-coordinate of a piece icon centred in the cell whose
     *         screen y-coordinate is computed from y
     */
    public static int getScreenY(int y) {
        return TextRenderer2.getScreenY(y)
                + (TextRenderer2.getMetrics().getHeight() - ScreenLayout
                        .getInstance().getCountIcon().getHeight()) / 2;
    }

    public Geometry(Board model)
    {
        this.model = model;

    }

    public final void paint(Graphics g) {
        int f;
        // Walks an 8 by 4 grid of cells; empty cells are not drawn.
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 4; y++)
                if (!CellRules.isEmpty(f = model.getCell(x, y))) {
                    Sprite s = ScreenLayout.getInstance().getCountIcon();
                    // The icon frame is the cell value less 2, so a non-empty value must be at
                    // least 2.
                    s.setFrame(f - 2);
                    s.setPosition(getScreenX(TextRenderer2.encodeCell(x, y)),
                            getScreenY(x));
                    s.paint(g);
                }
    } // End Paint
    
} // END Geometry class
