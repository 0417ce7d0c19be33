package unnamed;

/**
 * Collects a "*"-prefixed digit sequence from the keypad. On "#" the digits
 * after the "*" are passed to Account.select() when they form a number
 * from 1 to 13.
 */
public final class KeypadInput {

	private StringBuffer digits = new StringBuffer();

	/**
	 * Processes a keypad event.
	 *
	 * - Code 42 (*) on empty buffer: appends "*"
	 * - Digit codes 48–57 (0–9) on a non-empty buffer: appends the digit
	 * - Code 35 (#): takes everything after the first character,
	 *   maps against Account.select(1..13), resets buffer
	 *
	 * @param keyCode key action code
	 * @return true if code was handled
	 */
	public final boolean handleKey(int keyCode) {
		switch (keyCode) {

		// # – submit number
		case 35:
			// When the buffer is non-empty it always starts with "*", because digits are only
			// appended after one. For example, "*12" gives "12", which selects 12. "01", "14" or
			// "" select nothing, but the buffer still resets.
			String input = this.digits.length() > 0
					? this.digits.toString().substring(
							1,
							this.digits.toString().length())
					: "";

			Account menu = MenuFactory.getMoveBuffer();
			if (input.equals("1")) {
				menu.select(1);
			} else if (input.equals("2")) {
				menu.select(2);
			} else if (input.equals("3")) {
				menu.select(3);
			} else if (input.equals("4")) {
				menu.select(4);
			} else if (input.equals("5")) {
				menu.select(5);
			} else if (input.equals("6")) {
				menu.select(6);
			} else if (input.equals("7")) {
				menu.select(7);
			} else if (input.equals("8")) {
				menu.select(8);
			} else if (input.equals("9")) {
				menu.select(9);
			} else if (input.equals("10")) {
				menu.select(10);
			} else if (input.equals("11")) {
				menu.select(11);
			} else if (input.equals("12")) {
				menu.select(12);
			} else if (input.equals("13")) {
				menu.select(13);
			}

			this.digits = new StringBuffer();
			return true;

		// '*' – start sequence
		case 42:
			// A second "*" is ignored, and the sequence is not restarted.
			if (this.digits.length() == 0) {
				this.digits.append("*");
			}
			return true;

		// digits 0-9
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
			// Digits before a "*" are discarded, but they still count as handled. There is no
			// length limit.
			if (this.digits.length() > 0) {
				switch (keyCode) {
				case 48:
					this.digits.append("0");
					return true;
				case 49:
					this.digits.append("1");
					return true;
				case 50:
					this.digits.append("2");
					return true;
				case 51:
					this.digits.append("3");
					return true;
				case 52:
					this.digits.append("4");
					return true;
				case 53:
					this.digits.append("5");
					return true;
				case 54:
					this.digits.append("6");
					return true;
				case 55:
					this.digits.append("7");
					return true;
				case 56:
					this.digits.append("8");
					return true;
				case 57:
					this.digits.append("9");
					return true;
				}
			}
			return true;
		}

		// Any other code is reported as unhandled so the caller can process it.
		return false;
	}
}
