/*
 * Mutable pair of a text label and an integer code.
 */
package unnamed;

public final class LabeledCode {
	public String label;
	public int code;

	LabeledCode(String label, int code) {
		this.label = label;
		this.code = code;
	}
}
