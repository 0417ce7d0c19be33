/*
 * Holds one side's mutable state, changed only through its methods. It keeps the count with a
 * padded label, a streak counter, a mode tested against 1 and 2, and a cursor position copied from
 * a BoardCursor.
 */
package unnamed;

/**
 * One side of the board: its piece count, which starts at 12 and moves freely (no method here
 * clamps it), its parity, and the cursor saved for its turn.
 */
public final class Stock {

    private int parity;
    private int count;
    private int mode;
    private int type;
    /**
     * Starts at 0 and changes only through incrementStreak and resetStreak.
     */
    private int streak;
    private int cursorRow;
    private int cursorCol;

    public Stock(int type, int parity, int mode) {
        this.type = type;
        this.parity = parity;
        this.count = 12;
        this.mode = mode;
        this.streak = 0;

        // Type 1's cursor starts at row 5, column 0; any other type's at row 2, column 7.
        if (type == 1) {
            this.cursorRow = 5;
            this.cursorCol = 0;
        } else {
            this.cursorRow = 2;
            this.cursorCol = 7;
        }
    }

    public final void decrement() {
        this.count--;
    }

    public final void subtract(int i) {
        this.count -= i;
    }

    public final void add(int i) {
        this.count += i;
    }

    public final String toLabel() {
        StringBuffer buffer = new StringBuffer().append("X");
        // Counts below 10 get a leading zero: 7 gives "X07", 12 gives "X12".
        String countStr = this.count < 10 ? new StringBuffer().append("0").append(this.count).toString() :
                new StringBuffer().append("").append(this.count).toString();
        return buffer.append(countStr).toString();
    }

    public final boolean isModeOne() {
        return this.mode == 1;
    }

    public final boolean isModeTwo() {
        return this.mode == 2;
    }

    public final int getParity() {
        return this.parity;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getStreak() {
        return this.streak;
    }

    public final void resetStreak() {
        this.streak = 0;
    }

    public final void incrementStreak() {
        this.streak++;
    }

    public final int getType() {
        return this.type;
    }

    public final boolean isEmpty() {
        // Only exactly zero counts as empty.
        return this.count == 0;
    }

    public final int getCursorCol() {
        return this.cursorCol;
    }

    public final int getCursorRow() {
        return this.cursorRow;
    }

    public final void saveCursor(BoardCursor cursor) {
        // Copies the cursor's current row and column, which getCursorRow and getCursorCol then
        // return.
        this.cursorRow = cursor.getCursorRow();
        this.cursorCol = cursor.getCursorCol();
    }
}
