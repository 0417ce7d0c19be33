/*
 * Callbacks for opening, closing, selecting, validating input and handling keys.
 */
package unnamed;

public interface Listener {

    void onOpen ();

    void onClose ();

    int getSelectedIndex ();

    void onSelect ();

    boolean validateInput (String value);

    void onKey (int keyCode);
}
