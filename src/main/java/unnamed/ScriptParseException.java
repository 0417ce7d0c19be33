package unnamed;

import java.io.IOException;

/**
 * <p>
 * Represents the exceptions thrown when a parsing error is encountered.
 * </p>
 */
public class ScriptParseException extends IOException {
	/** The cause of the exception */
	private Exception cause;

	/**
	 * Builds a new {@link ScriptParseException} with the given message, the
	 * cause of the exception, a line number and a column number.
	 * 
	 * @param message
	 *            Description of the exception.
	 * @param cause
	 *            The cause of the exception.
	 * @param lineNumber
	 *            The line in which the exception has been thrown.
	 * @param columnNumber
	 *            The column of the line where the exception has been thrown.
	 */
	public ScriptParseException(String message, Exception cause, int lineNumber,
			int columnNumber) {
		// A null message becomes "ParseException". With line 3 and column 7 the text is
		// "ParseException @3:7".
		super((message == null ? "ParseException" : message) + " @" + lineNumber
				+ ":" + columnNumber);
		// The cause is kept in this class's own field so that printStackTrace() below can print it
		// after this exception's trace.
		this.cause = cause;
	}
	/**
	 * Prints this exception and its cause.
	 */
	public void printStackTrace() {
		super.printStackTrace();
		if (this.cause != null) {
			this.cause.printStackTrace();
		}
	}
}
