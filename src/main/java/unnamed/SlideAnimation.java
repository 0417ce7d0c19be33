/*
 * Animates one piece sliding along a diagonal from one square to another, optionally removing a
 * jumped piece on the way. moveTo or moveToCell precompute a table of pixel steps per frame.
 * update advances one table entry per frame until the x position reaches the target. finish then
 * writes the piece into the destination square and hands control to the board's JumpFinder, which
 * may end the sequence, play a pending move or queue this animation again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SlideAnimation extends AnimatedSprite {
   private MoveListener listener;
   private int stepX;
   private int stepY;
   /**
    * Screen x of the destination column; isDone compares against it, so the step table must sum to
    * the horizontal distance exactly.
    */
   private int target;
   private int[] frameSteps;
   private int startX;
   private int startY;
   private int extent;
   private int destX;
   private int destY;
   private int frame2;
   /**
    * Screen x of the captured square, or -1 when no capture is pending.
    */
   private int pendingDest;
   private int pendingCell;

   public SlideAnimation(Board board, MoveListener listener) {
      super(board);
      this.listener = listener;
   }

   protected final void finish() {
      // startX and startY hold the destination row and column and extent holds the piece, so
      // setCell can promote the piece on arrival.
      this.getScene().setCell(this.startX, this.startY, this.extent);
      this.getScene().getMoves().getSelection().clear();
      if (this.getScene().getMoves().isSequenceFinished()) {
         super.finish();
         this.getScene().getMoves().finishSequence();
      } else if (this.getScene().getMoves().hasPendingMove()) {
         this.getScene().getMoves().playPending(this);
      } else if (!this.isReportEnd()) {
         this.getScene().getMoves().queueAnimation(this);
      } else {
         super.finish();
      }
   }

   protected final void resetFrame() {
      super.resetFrame();
      this.pendingDest = -1;
   }

   private void setup(int fromRow, int fromColumn, int toRow, int toColumn, int piece, boolean reportEnd) {
      this.stepX = JumpFinder.horizontalStep(fromColumn, toColumn);
      this.stepY = JumpFinder.verticalStep(fromRow, toRow);
      this.target = Geometry.columnToX(toColumn);
      this.startX = toRow;
      this.startY = toColumn;
      this.extent = piece;
      this.frame2 = 0;
      this.setReportEnd(reportEnd);
      this.setX(Geometry.columnToX(fromColumn));
      this.setY(Geometry.rowToY(fromRow));
      // The frame index is the piece value minus 2.
      this.setFrame(piece - 2);
      int rows = JumpFinder.distance(fromRow, toRow);
      // Ten frames for each row crossed.
      int stepCount = rows * 10;
      int distance;
      int perStep;
      if ((perStep = (distance = Math.abs(this.target - this.getX())) / stepCount) == 0) {
         // Example: one row and 8 pixels gives 8 steps of 1; when the division fits, 40 pixels
         // gives 10 steps of 4.
         this.fillSteps(distance * rows, 1);
         return;
      }

      if (distance % stepCount == 0) {
         this.fillSteps(stepCount, perStep);
         return;
      }

      // spread the remainder as one extra pixel per step around the middle of the slide
      this.frameSteps = new int[stepCount];
      // Example: 45 pixels over 10 steps gives perStep 4 and remainder 5; slots 3 to 7 get 5 and
      // the rest get 4, which sums to 45.
      int remainder = distance % stepCount;
      int middle = stepCount / 2;
      int halfRemainder = remainder / 2;
      for (int index = 0; index < this.frameSteps.length; index++) {
         if (index == middle - halfRemainder) {
            for (int extra = 0; extra < remainder; extra++) {
               this.frameSteps[index++] = perStep + 1;
            }
            // Steps back because the inner loop left index one past the last extra slot and the
            // outer loop increments it again.
            index--;
         } else {
            this.frameSteps[index] = perStep;
         }
      }
   }

   private void fillSteps(int count, int value) {
      this.frameSteps = new int[count];

      for(int index = 0; index < this.frameSteps.length; ++index) {
         this.frameSteps[index] = value;
      }

   }

   public final void moveTo(int fromRow, int fromColumn, int toRow, int toColumn, int piece, boolean reportEnd) {
      this.setup(fromRow, fromColumn, toRow, toColumn, piece, reportEnd);
   }

   public final void moveToCell(int fromRow, int fromColumn, int toRow, int toColumn, int capturedRow, int capturedColumn, int piece, boolean reportEnd) {
      this.setup(fromRow, fromColumn, toRow, toColumn, piece, reportEnd);
      this.destX = capturedRow;
      this.destY = capturedColumn;
      this.pendingDest = Geometry.columnToX(capturedColumn);
      // Read now, before the cell is cleared, so the listener receives the captured piece value.
      this.pendingCell = this.getScene().cellAt(capturedRow, capturedColumn);
   }

   protected final boolean isDone() {
      if (this.getX() == this.target) {
         return true;
      }
      return false;
   }

   protected final void update() {
      this.moveX(this.stepX * this.frameSteps[this.frame2]);
      this.moveY(this.stepY * this.frameSteps[this.frame2]);
      ++this.frame2;
      // remove the jumped piece once the slide has passed it
      if (this.pendingDest != -1 && JumpFinder.distance(this.getX(), this.target) <= JumpFinder.distance(this.pendingDest, this.target)) {
         this.getScene().clearCell(this.destX, this.destY);
         this.listener.onCapture(this.destX, this.destY, this.pendingCell);
         // Resetting to -1 makes the capture fire only once per slide.
         this.pendingDest = -1;
      }

      super.update();
   }

   public final void render(Graphics graphics) {
      super.paint(graphics, ScreenLayout.getInstance().getCountIcon());
   }
}
