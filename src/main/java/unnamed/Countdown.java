package unnamed;

/**
 * Holds the counters of one side of the game: a count starting at twelve, a
 * step counter, its category, its mode and a cursor position
 */
public final class Countdown {

	private int value;
	/**
	 * The count of this side, starting at twelve
	 */
	private int count;
	private int category;
	private int steps;
	private int mode;
	private int column;
	private int row;

	/**
	 * Constructs a new {@link Countdown} instance with the specified parameters
	 * 
	 * @param cat
	 *            The category of this {@link Countdown} instance
	 * @param v
	 *            The value of this {@link Countdown} instance
	 * @param md
	 *            The mode of this {@link Countdown} instance
	 */
	public Countdown(int cat, int v, int md) {
		this.category = cat;
		this.value = v;
		// The count always starts at 12, independent of v.
		this.count = 12;
		this.mode = md;
		this.steps = 0;

		// The starting cursor position depends on the category
		if (cat == 1) {
			this.column = 5;
			this.row = 0;
		} else {
			this.column = 2;
			this.row = 7;
		}

	}

	/**
	 * Decreases the count by one
	 */
	public final void decrement() {
		this.count--;
	}

	/**
	 * Decreases the count by x
	 */
	public final void decrease(int x) {
		// There is no lower bound, so the count can pass below zero.
		this.count -= x;
	}

	/**
	 * Increases the count by x
	 */
	public final void increase(int x) {
		this.count += x;
	}

	/**
	 * Returns the count as text, prefixed with "X" and padded to two digits
	 */
	public final String getCountText() {
		StringBuffer res = new StringBuffer();
		res.append("X");
		// Single digits are padded: 7 gives "X07" and 12 gives "X12". Three digits are kept, so
		// 100 gives "X100".
		res.append(count < 10 ? "0" + this.count : "" + this.count);
		return res.toString();

	}

	/**
	 * Returns whether the mode is 1
	 */
	public final boolean isFirstMode() {
		if (this.mode == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns whether the mode is 2
	 */
	public final boolean isSecondMode() {
		if (this.mode == 2) {
			return true;
		} else {
			return false;
		}
	}

	public final int getValue() {
		return this.value;
	}

	public final int getCount() {
		return this.count;
	}

	public final int getSteps() {
		return this.steps;
	}

	public final void resetSteps() {
		this.steps = 0;
	}

	public final void incrementSteps() {
		this.steps++;
	}

	public final int getCategory() {
		return this.category;
	}

	/**
	 * Checks whether the count has reached zero
	 * 
	 * @return True if the count is zero & False otherwise
	 */
	public final boolean isEmpty() {
		// Only an exact zero counts as empty; a count pushed below zero by decrease() is not
		// empty.
		if (this.count == 0) {
			return true;
		} else {
			return false;
		}
	}

	public final int getRow() {
		return this.row;
	}

	public final int getColumn() {
		return this.column;
	}

	/**
	 * Copies the cursor position of the given state
	 */
	public final void setPosition(CursorState cur) {
		// Only the column and row are taken from the cursor; the counts are unchanged.
		this.column = cur.getColumn();
		this.row = cur.getRow();
	}

}
