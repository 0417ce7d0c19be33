/*
 * Callback through which an implementer receives a new integer value.
 */
package unnamed;

public interface ValueListener {

    void onValueChanged(int value);
}
