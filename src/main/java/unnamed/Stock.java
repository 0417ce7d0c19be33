package unnamed;

/**
 * Holds a counter that starts at 12 and moves freely; no method here clamps it to zero or to the
 * limit.
 */
public final class Stock {

    private int limit;
    private int count;
    private int mode;
    private int type;
    private int streak;
    private int cooldown;
    private int delay;

    public Stock(int type, int limit, int mode) {
        this.type = type;
        this.limit = limit;
        this.count = 12;
        this.mode = mode;
        this.streak = 0;

        // Type 1 gets cooldown 5 and no delay; any other type gets cooldown 2 and delay 7.
        if (type == 1) {
            this.cooldown = 5;
            this.delay = 0;
        } else {
            this.cooldown = 2;
            this.delay = 7;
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

    /**
     * The label is "X" plus the count padded to two digits, e.g. 7 gives "X07" and 12 gives "X12".
     */
    public final String toLabel() {
        StringBuffer buffer = new StringBuffer().append("X");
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

    public final int getLimit() {
        return this.limit;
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

    /**
     * Only exactly zero counts as empty, so a count pushed below zero by subtract is not empty.
     */
    public final boolean isEmpty() {
        return this.count == 0;
    }

    public final int getDelay() {
        return this.delay;
    }

    public final int getCooldown() {
        return this.cooldown;
    }

    /**
     * Overrides the per-type defaults set in the constructor.
     */
    public final void applyConfig(BoardCursor bounds) {
        this.cooldown = bounds.getCursorRow();
        this.delay = bounds.getCursorCol();
    }
}
