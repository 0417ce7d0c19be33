/*
 * Maps board rows and columns to positions inside the GameScreen inner area, which is split into
 * eight cells per axis.
 */
package unnamed;

/**
 * Point geometry helper for the board screen.
 */
public final class Layout {
    private static GameScreen metrics;

    public static void setMetrics(GameScreen metrics) {
        Layout.metrics = metrics;
    }

    /**
     * Row 0, column 2 gives 5; row 1, column 2 gives 4.
     */
    public static int rowParityOffset(int row, int column) {
        if (row % 2 == 0) {
            return 1 + (column << 1);
        }
        return column << 1;
    }

    public static int columnX(int column) {
        return GameScreen.getInnerLeft() + column * (GameScreen.getInnerWidth() / 8);
    }

    public static int rowY(int row) {
        return GameScreen.getInnerTop() + row * (GameScreen.getInnerHeight() / 8);
    }
}
