package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A {@link SpriteActor} represents a visible display object drawn on the
 * {@link Board} which plays a frame animation. When an animation ends it can
 * notify the match of its board.
 */
public abstract class SpriteActor {
	private Board board;
	private int x, y;
	private int frame;
	private boolean notifyOnEnd;

	/**
	 * Initializes the {@link SpriteActor} with the board that owns it
	 * 
	 * @param onScene
	 *            The {@link Board} that invokes the instance of this
	 *            {@link SpriteActor}
	 */
	public SpriteActor(Board onScene) {
		this.board = onScene;
		this.reset();
	}

	protected void reset() {
		// -1 means no frame is set. paint() skips both drawing and update() while the frame is -1.
		this.frame = -1;
	}

	/**
	 * Returns whether the current animation has reached its end
	 */
	protected abstract boolean shouldAdvance();

	protected void finish() {
		// The reset runs before the match is notified. Any frame set during the notification is
		// therefore kept and not cleared afterwards.
		this.reset();
		if (this.notifyOnEnd) {
			this.board.getController().startTimer();
		}
	}

	protected void update() {
		if (this.shouldAdvance()) {
			this.finish();
		}
	}

	/**
	 * Paints this {@link SpriteActor} object on a {@link Graphics} object
	 * when an animation frame is set.
	 * 
	 * @param graphs
	 *            The graphics to paint
	 * @param spr
	 *            The sprite object that stores the animation elements
	 * 
	 */
	protected final void paintSprite(Graphics graphs, Sprite spr) {
		// A stopped or reset sprite is neither drawn nor checked for its end until a frame is set
		// again.
		if (this.frame != -1) {
			spr.setFrame(this.frame);
			spr.setPosition(this.x, this.y);
			// Draw the object on Graphics object
			spr.paint(graphs);

			// update() runs after the paint, so the final frame is drawn once before
			// finish() resets it to -1.
			this.update();
		}
	}

	protected final void setX(int xValue) {
		this.x = xValue;
	}

	protected final void setY(int yValue) {
		this.y = yValue;
	}

	public final void setLooping(boolean value) {
		this.notifyOnEnd = value;
	}

	protected final void moveX(int xValue) {
		this.x = this.x + xValue;
	}

	protected final void moveY(int yValue) {
		this.y = this.y + yValue;
	}

	/**
	 * Advances the animation to its next frame.
	 */
	protected final void nextFrame() {
		// Starting from -1, the first call selects frame 0.
		this.frame++;
	}

	public final void stop() {
		this.frame = -1;
	}

	protected final void setFrame(int frameIndex) {
		this.frame = frameIndex;
	}

	protected final int getFrame() {
		return this.frame;
	}

	protected final Board getOwner() {
		return this.board;
	}

	public final int getX() {
		return this.x;
	}

	public final boolean isLooping() {
		return this.notifyOnEnd;
	}
}
