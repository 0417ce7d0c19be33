/*
 * Animates a tile sliding from one board cell to another; on arrival it writes the tile into the
 * board and lets the board's move logic decide what follows. A start method configures the slide
 * and precomputes how many pixels to move on each frame, and update applies one entry per frame.
 * shouldAdvance reports true once the x position equals the target column's x. startToCell also
 * names a cell that the slide passes, which is cleared and reported to the MoveListener once the
 * tile gets that far.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SlideSprite extends SpriteActor {
	private int stepX;
	private int stepY;
	private int targetRow;
	private int targetCol;
	private int frame;
	private int targetPos;
	private int selectedRow;
	private int selectedCol;
	private int step;
	private int pendingPos;
	private int pendingId;
	private int[] offsets;
	private MoveListener host;

	public SlideSprite(Board board, MoveListener host) {
		super(board);
		this.host = host;
	}

	/**
	 * The tile is written into the board and the selection cleared. Then a step that skipped a
	 * capture is completed, a forced move is played, a jump chain goes on with its next jump when
	 * not looping, or the base finish hands the turn on.
	 */
	protected final void finish() {
		getOwner().setCell(targetRow, targetCol, frame);
		getOwner().getMoves().getCursor().clearSelection();
		if (getOwner().getMoves().isMoveActive()) {
			super.finish();
			getOwner().getMoves().resetMove();
		} else if (getOwner().getMoves().isForcedMove()) {
			getOwner().getMoves().onRestart(this);
		} else if (!this.isLooping()) {
			getOwner().getMoves().onHistory(this);
		} else {
			super.finish();
		}
	}

	protected final void reset() {
		super.reset();
		// Clears any pending cell, so update does not report one from an earlier slide.
		this.pendingPos = -1;
	}

	private void configure(int fromRow, int fromCol, int toRow, int toCol, int frame, boolean looping) {
		stepX = JumpFinder.compareStep(fromCol, toCol);
		stepY = JumpFinder.compareDirection(fromRow, toRow);
		targetPos = TileRenderer.tileX(toCol);
		targetRow = toRow;
		targetCol = toCol;
		this.frame = frame;
		step = 0;
		this.setLooping(looping);
		this.setX(TileRenderer.tileX(fromCol));
		this.setY(TileRenderer.tileY(fromRow));
		this.setFrame(frame - 2);
		int distance = JumpFinder.distance(fromRow, toRow);
		int stepSize = distance * 10;
		int abs;
		int count;
		// abs is the horizontal pixel distance, and stepSize = 10 times the cell distance is the
		// frame count once abs reaches stepSize; shorter distances use one-pixel steps.
		if ((count = (abs = Math.abs(this.targetPos - this.getX())) / stepSize) == 0) {
			this.initOffsets(abs * distance, 1);
			return;
		}
		if (abs % stepSize == 0) {
			this.initOffsets(stepSize, count);
			return;
		}
		// Per-frame step sizes; the remainder is spread over the middle frames.
		this.offsets = new int[stepSize];
		final int rem = abs % stepSize;
		final int half = stepSize / 2;
		final int halfRem = rem / 2;
		for (int idx = 0; idx < this.offsets.length; ++idx) {
			// Example: distance 1 and a gap of 34 give stepSize 10, count 3 and rem 4; entries 3
			// to 6 get 4 and the rest 3, summing to 34.
			if (idx == half - halfRem) {
				for (int n = 0; n < rem; ++n) {
					this.offsets[idx++] = count + 1;
				}
				--idx;
			} else {
				this.offsets[idx] = count;
			}
		}
	}

	private void initOffsets(final int count, final int value) {
		this.offsets = new int[count];
		for (int index = 0; index < this.offsets.length; ++index) {
			this.offsets[index] = value;
		}
	}

	public final void start(final int fromRow, final int fromCol, final int toRow, final int toCol, final int frame) {
		this.configure(fromRow, fromCol, toRow, toCol, frame, true);
	}

	public final void startToCell(final int fromRow, final int fromCol, final int toRow, final int toCol, final int row, final int col,
			final int frame, final boolean looping) {
		this.configure(fromRow, fromCol, toRow, toCol, frame, looping);
		this.selectedRow = row;
		this.selectedCol = col;
		this.pendingPos = TileRenderer.tileX(col);
		// The passed cell's value is read now, before the slide clears it.
		this.pendingId = this.getOwner().getSquare(row, col);
	}

	protected final boolean shouldAdvance() {
		if (this.getX() == this.targetPos) {
			return true;
		}
		return false;
	}

	protected final void update() {
		this.moveX(this.stepX * this.offsets[this.step]);
		// The vertical axis moves by the same amount as the horizontal one, signed by stepY.
		this.moveY(this.stepY * this.offsets[this.step]);
		++this.step;
		// Once the tile is at least as close to the target as the passed cell's x, that cell is
		// cleared and the host told once, with the value read at start.
		if (this.pendingPos != -1
				&& JumpFinder.distance(this.getX(), this.targetPos) <= JumpFinder.distance(this.pendingPos, this.targetPos)) {
			this.getOwner().clearCell(this.selectedRow, this.selectedCol);
			this.host.onArrived(this.selectedRow, this.selectedCol, this.pendingId);
			this.pendingPos = -1;
		}
		super.update();
	}

	public final void paint(final Graphics graphics) {
		super.paintSprite(graphics, HudLayout.getInstance().getPawns());
	}
}
