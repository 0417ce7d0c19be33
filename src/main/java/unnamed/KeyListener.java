package unnamed;

public interface KeyListener {
	/**
	 * Receives one action code per call.
	 */
	void onKey2(int actionCode);
}
