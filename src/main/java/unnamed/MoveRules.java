package unnamed;

public final class MoveRules {
	private Board board;

	public MoveRules(Board board) {
		this.board = board;
	}

	/**
	 * Returns true when a result is pending: a side with no pieces loses, or the opponent has
	 * neither a capture nor a beat.
	 */
	public boolean advanceTurn() {
		GameController state = board.getState();
		int current = state.getCurrentPlayer().getCount();
		int opponent = state.getOpponent().getCount();
		boolean advanced = false;

		if (current == 0) {
			state.setPendingAction(state.getOpponentIndex());
			state.switchTurn(state.getOpponentIndex());
			advanced = true;
		} else if (opponent == 0) {
			state.setPendingAction(state.getCurrentIndex());
			advanced = true;
		}

		if (!advanced) {
			Stock opponentState = board.getState().getOpponent();
			if (!board.hasAnyMove(opponentState) && board.getMoves().getBeats()
					.computeBeats(opponentState).isEmpty()) {
				board.getState().setPendingAction(board.getState().getCurrentIndex());
				advanced = true;
			}

			if (!advanced) {
				return false;
			}
		}

		return true;
	}

	public boolean isGameOver() {
		GameController state = board.getState();
		// A combo of 20 ends the game. With one piece each and both of them kings, a combo of 6
		// ends it, and above 6 it is reset.
		if (state.getCombo() == 20) {
			return true;
		} else if (state.getCurrentPlayer().getCount() == 1 && state.getOpponent().getCount() == 1
				&& board.hasKing(state.getCurrentPlayer())
				&& board.hasKing(state.getOpponent())) {
			if (state.getCombo() > 6) {
				state.resetCombo();
			} else {
				if (state.getCombo() == 6) {
					return true;
				}
			}
		}
		return false;
	}
}
