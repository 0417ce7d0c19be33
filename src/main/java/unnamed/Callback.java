package unnamed;

/**
 * Represents a listener receiving callback notifications from some elements
 */
public interface Callback {
	/**
	 * Notifies an event carrying a string
	 * 
	 * @param eventType
	 *            The type of the event
	 * @param index
	 *            The string value of the event
	 */
	public void onText(int eventType, String index);

	/**
	 * Notifies an event carrying an integer value
	 * 
	 * @param eventType
	 *            The type of the event
	 * @param index
	 *            The value of the event
	 */
	public void onValue(int eventType, int index);
}
