/*
 * Decides whether a game is over. tryMove reports a win when either side's getTimer value reaches
 * zero or when the side not on turn has no move. checkWin reports a draw from the state's draw
 * counter. Both read and update the GameState reached through the board.
 */
package unnamed;

public final class MoveResolver {
   private Board board;

   public MoveResolver(Board board) {
      this.board = board;
   }

   public final boolean tryMove() {
      GameState state;
      int activeCount = (state = this.board.getState()).getActiveSide().getTimer();
      int otherCount = state.getOtherSide().getTimer();
      boolean decided;
      // This test runs before the one on otherCount, so if both values are zero the other side
      // wins.
      if (activeCount == 0) {
         state.setResult(state.getOtherWinCode());
         state.setWinner(state.getOtherWinCode());
         decided = true;
      } else if (otherCount == 0) {
         state.setResult(state.getActiveWinCode());
         decided = true;
      } else {
         decided = false;
      }

      if (!decided) {
         Countdown other = this.board.getState().getOtherSide();
         boolean blocked;
         // the side that cannot move at all loses
         if (!this.board.canMoveAnywhere(other) && this.board.getMoves().getMoveGenerator().findMoves(other).isEmpty()) {
            this.board.getState().setResult(this.board.getState().getActiveWinCode());
            blocked = true;
         } else {
            blocked = false;
         }

         if (!blocked) {
            return false;
         }
      }

      return true;
   }

   public final boolean checkWin() {
      GameState state;
      // A counter of exactly 20 ends the game at once.
      if ((state = this.board.getState()).getDrawCounter() == 20) {
         return true;
      }

      if (state.getActiveSide().getTimer() == 1 && state.getOtherSide().getTimer() == 1 && this.board.hasMove(state.getActiveSide()) && this.board.hasMove(state.getOtherSide())) {
         // With both values at one and both sides able to move, a counter above 6 is advanced, and
         // a counter of exactly 6 ends the game.
         if (state.getDrawCounter() > 6) {
            state.updateDrawCounter();
         } else if (state.getDrawCounter() == 6) {
            return true;
         }
      }

      return false;
   }
}
