/*
 * Decides turn hand-off and game end from the two players' stocks held by the controller and from
 * the board's move and beat checks.
 */
package unnamed;

public final class MoveRules {
	private Board board;

	public MoveRules(Board board) {
		this.board = board;
	}

	/**
	 * Returns true once it has set a pending action. That is the opponent's index, with the turn
	 * passing, when the current player's count is zero. Otherwise it is the current index when the
	 * opponent's count is zero, or when the opponent has neither a move nor a beat.
	 */
	public boolean advanceTurn() {
		GameController controller = board.getController();
		int current = controller.getCurrentPlayer().getCount();
		int opponent = controller.getOpponent().getCount();
		boolean advanced = false;

		if (current == 0) {
			controller.setPendingAction(controller.getOpponentIndex());
			controller.switchTurn(controller.getOpponentIndex());
			advanced = true;
		} else if (opponent == 0) {
			controller.setPendingAction(controller.getCurrentIndex());
			advanced = true;
		}

		if (!advanced) {
			Stock opponentState = board.getController().getOpponent();
			if (!board.hasAnyMove(opponentState) && board.getMoves().getBeats()
					.computeBeats(opponentState).isEmpty()) {
				board.getController().setPendingAction(board.getController().getCurrentIndex());
				advanced = true;
			}

			if (!advanced) {
				return false;
			}
		}

		return true;
	}

	public boolean isGameOver() {
		GameController controller = board.getController();
		// 20 moves without a capture end the game. With one piece each and both of them kings, 6
		// such moves end it, and above 6 the count is reset.
		if (controller.getQuietMoves() == 20) {
			return true;
		} else if (controller.getCurrentPlayer().getCount() == 1 && controller.getOpponent().getCount() == 1
				&& board.hasKing(controller.getCurrentPlayer())
				&& board.hasKing(controller.getOpponent())) {
			// This query writes state: with one king each, a quiet count above 6 is reset and
			// false is returned, so calling it changes the count.
			if (controller.getQuietMoves() > 6) {
				controller.resetQuietMoves();
			} else {
				if (controller.getQuietMoves() == 6) {
					return true;
				}
			}
		}
		return false;
	}
}
