package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The capture effect: a piece that is jumped, or removed for not capturing, plays the vanish
 * animation of its kind on its cell. Asked to report the end, it hands the turn on when done.
 */
public final class PathDrawer extends SpriteActor implements MoveListener {
	private Sprite sprite;

	public PathDrawer(Board board, ItemSlots context) {
		super(board);
	}

	/**
	 * piece is the cell code: 2 and 3 are men, 4 and 5 kings, and odd codes belong to player 1,
	 * whose pieces use the first sprite of each pair.
	 */
	public final void drawPath(int row, int col, int piece, boolean reportEnd) {
		this.sprite = ItemSlots.spriteFor((piece > 3 ? 2 : 0) + (piece % 2 == 1 ? 0 : 1));
		this.setLooping(reportEnd);
		this.setX(Layout.columnX(col) + (GameScreen.getInnerWidth() / 8 - this.sprite.getWidth()) / 2);
		this.setY(Layout.rowY(row) + (GameScreen.getInnerHeight() / 8 - this.sprite.getHeight()) / 2);
		this.setFrame(0);
	}

	public final void onArrived(int row, int col, int piece) {
		this.drawPath(row, col, piece, false);
	}

	protected final boolean shouldAdvance() {
		return this.getFrame() >= this.sprite.getFrameSequenceLength() - 1;
	}

	protected final void update() {
		if (this.shouldAdvance()) {
			super.update();
		} else {
			this.nextFrame();
		}
	}

	public final void paint(Graphics g) {
		this.paintSprite(g, this.sprite);
	}
}
