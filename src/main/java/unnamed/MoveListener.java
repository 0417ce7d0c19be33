package unnamed;

/**
 * Told by a sliding piece when it passes the piece it captures, after that cell was cleared.
 */
public interface MoveListener {
	void onArrived(int row, int col, int piece);
}
