/*
 * Keeps an 8 by 4 grid of the playable squares of an 8 by 8 board, one slot per pair of columns,
 * and answers piece, parity and king queries on it. The full constructor wires a GameController
 * and a JumpFinder that share one BeatTracker. draw, setCell, canPlace, matchesTurn and hasAnyMove
 * all go through those helpers, so they need that constructor. Pieces are written through
 * setCellFor, which promotes them on the far row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.lannolor.agave.ResourceSource;
import com.lannolor.mof.GameLogic;

public final class Board {
   private GameController controller;
   private JumpFinder moves;
   /**
    * Indexed [row][slot], where slot is column / 2; -1 marks an empty slot.
    */
   private int[][] cells;

   public Board(int mode, ItemSlots bonuses, ResourceSource context, Stopwatch timer) {
      BeatTracker player = new BeatTracker(this);
      this.controller = new GameController(this, player, mode, timer);
      // The controller is built first because the JumpFinder takes its banner.
      this.moves = new JumpFinder(this, player, bonuses, this.controller.getBanner());
      this.initCells();
   }

   /**
    * Leaves controller and moves null, so only the cell accessors are usable on such a board.
    */
   public Board() {
      this.initCells();
   }

   private void initCells() {
      this.cells = new int[8][4];
      // Rows 0 to 2 get one side's pieces, rows 3 and 4 are emptied, and rows 5 to 7 get the other
      // side's pieces.
      this.fillRow(0, 2, GameLogic.toFlag(2) + 2);
      this.fillRow(3, 4, -1);
      this.fillRow(5, 7, GameLogic.toFlag(1) + 2);
   }

   private void fillRow(int from, int to, int value) {
      // Both bounds are inclusive, so fillRow(3, 4, -1) clears two full rows.
      for (; from <= to; from++) {
         for (int slot = 0; slot < 4; slot++) {
            this.cells[from][slot] = value;
         }
      }
   }

   public final void draw(Graphics graphics) {
      this.moves.paint(graphics);
      this.controller.tick();
   }

   public final boolean canPlace(Stock side, int row, int column) {
      // Tests the square against the parity of the side opposing the given one, not the given side
      // itself.
      return this.checkReachable(this.controller.getOpponentOf(side), row, column);
   }

   public final boolean matchesTurn(int row, int column) {
      return this.checkReachable(this.controller.getCurrentPlayer(), row, column);
   }

   private boolean checkReachable(Stock side, int row, int column) {
      return GameLogic.hasParity(this.getSquare(row, column), side.getParity());
   }

   public final boolean matchesPieceAt(Stock side, int row, int slot) {
      return GameLogic.hasParity(this.getCell(row, slot), side.getParity());
   }

   // Only squares of mixed parity are stored; others and off-board squares give -2.
   public final int getSquare(int row, int column) {
      // Example: (2, 5) mixes even and odd, so it reads cells[2][2]; (2, 4) and (8, 1) give -2.
      boolean sameParity = row % 2 == 0 && column % 2 == 0 || row % 2 != 0 && column % 2 != 0;
      boolean outside = !(row <= 7 && row >= 0 && column <= 7 && column >= 0);
      if (!sameParity && !outside) {
         return this.getCell(row, column / 2);
      }
      return -2;
   }

   public final boolean hasKing(Stock side) {
      for (int row = 0; row < 8; row++) {
         for (int slot = 0; slot < 4; slot++) {
            if (this.matchesPieceAt(side, row, slot) && GameLogic.isKing(this.getCell(row, slot))) {
               return true;
            }
         }
      }
      return false;
   }

   public final int getCell(int row, int slot) {
      return this.cells[row][slot];
   }

   public final void clearCell(int row, int column) {
      // Takes a board column and halves it, unlike clearSlot, which takes the slot index directly.
      this.clearSlot(row, column / 2);
   }

   public final void clearSlot(int row, int slot) {
      cells[row][slot] = -1;
   }

   public final void setCell(int row, int column, int piece) {
      this.setCellFor(this.controller.getCurrentPlayer(), row, column, piece);
   }

   public final void setCellFor(Stock side, int row, int column, int piece) {
      // a piece reaching the far edge is promoted
      if (!GameLogic.isKing(piece) && this.isKingRow(side, row)) {
         // Adding 2 gives the king form of the value; a piece that is already a king is left
         // unchanged.
         piece += 2;
      }

      int slot = column / 2;
      this.cells[row][slot] = piece;
   }

   public final boolean isKingRow(Stock side, int row) {
      // A mode-one side promotes on row 0 and a mode-two side on row 7.
      if (!(side.isModeOne() && row == 0)) {
         if (!(side.isModeTwo() && 7 == row)) {
            return false;
         }
      }
      return true;
   }

   public final boolean isPlayableSquare(int row, int column) {
      return GameLogic.isEmpty(this.getSquare(row, column));
   }

   public final JumpFinder getMoves() {
      return this.moves;
   }

   public final GameController getController() {
      return this.controller;
   }

   public final boolean hasAnyMove(Stock side) {
      for (int row = 0; row < 8; row++) {
         for (int slot = 0; slot < 4; slot++) {
            if (this.matchesPieceAt(side, row, slot)) {
               // Converts the slot back to a board column, since findMoves works in board
               // coordinates.
               int column = Layout.rowParityOffset(row, slot);
               if (!this.moves.findMoves(side, row, column, this.getCell(row, slot)).isEmpty()) {
                  return true;
               }
            }
         }
      }
      return false;
   }
}
