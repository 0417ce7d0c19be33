/*
 * Callback taking an integer action code when a value changes.
 */
package unnamed;

public interface KeyListener {
	void onValueChanged(int actionCode);
}
