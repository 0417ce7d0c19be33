package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.agave.ResourceSource;
import com.lannolor.mof.MainCanvas;

/**
 * The {@link GameScreen} holds the board, the input controller and the timer of
 * the running game and paints the game screen with its HUD.
 */
public final class GameScreen {
	/**
	 * The font used for drawing the texts on the screen
	 */
	private Font font;
	private ItemSlots bonusManager;
	/**
	 * The game board that we use to paint out
	 */
	private Board board;
	/**
	 * The controller that processes the user inputs
	 */
	private MessageOverlay messageOverlay;
	/**
	 * Contains the reference to a store, which we use to write down/read some
	 * important segments of data
	 */
	private ResourceSource store;
	/**
	 * Contains the reference to the midlet that contains this {@link GameScreen}
	 * instance
	 */
	private MainCanvas canvas;
	private TileRenderer overlay;
	private Stopwatch timer;
	// Color of the counter texts
	private int textColor = -1;
	public GameScreen(Font font, ResourceSource store, MainCanvas mid) {
		// Save the midlet reference
		this.canvas = mid;
		this.store = store;
		// bonusManager and timer are created once and reused across levels. board and
		// messageOverlay are recreated by prepareLevel().
		this.bonusManager = new ItemSlots(store);
		this.timer = new Stopwatch();
		this.font = font;
	}
	/**
	 * Restarts the game in the mode of the current match
	 */
	public final void resumePlay() {
		// The match mode is passed as the level to prepare; its new message machine shows nothing.
		prepareLevel(board.getController().getMode());
	}
	/**
	 * Starts a new level
	 */
	public final void showPanel(int level) {
		prepareLevel(level);
		// A new game against the computer opens with the intro page; leaving its help starts the clock.
		if (level == 1) {
			messageOverlay.scroll(0);
		}
	}
	/**
	 * This method resets the level and prepares to start again
	 */
	private void prepareLevel(int level) {
		// The banner is stopped before the new board and controller are created.
		Banner.setAnimating(false);
		// Every game started counts as played
		canvas.incrementGamesPlayed();

		// Create new objects
		board = new Board(level, bonusManager,
				store, timer);
		messageOverlay = new MessageOverlay(this, font,
				level, canvas);

		// Set the level screen dimension after creating the game board
		board.getMoves().getBanner().centerVertically(
				HudLayout.getInstance().getBarUp().getHeight());

		// Activate timer
		timer.reset();
		timer.start();
	}
	/**
	 * Shows a prompt to the current state of the game
	 * 
	 * @param message
	 *            The string message to show
	 */
	public final void showMessage(String message) {
		ScrollPanel menu = HudLayout.getInstance().getMessagePanel();
		menu.setMessage(message, null, this.font, null,
				65);
		Menu.applySelection(menu);
	}
	/**
	 * Constructs a new {@link TileRenderer} instance to be painted below the dialog
	 */
	public final void reset() {
		// paint() draws the dialog only while this overlay exists, so this must be called first.
		this.overlay = new TileRenderer(new Board());
	}
	/**
	 * Deletes any {@link TileRenderer} element that this class could have instantiated
	 * previously
	 */
	public final void closeDialog() {
		this.overlay = null;
	}
	/**
	 * Renders the dialog screen onto the graphics device of the game
	 * 
	 * @param g
	 *            The graphics object to draw the component on
	 */
	public final void paint(Graphics g) {
		// Clear the screen
		g.setColor(0xff000000);
		g.fillRect(0, 0, com.lannolor.agave.GameLogic.width,
				com.lannolor.agave.GameLogic.height);

		// Check whether a modal dialog (menu) is active
		if (this.overlay != null) {
			HudLayout layout = HudLayout.getInstance();

			// Paint the center
			layout.getBoard().paint(g);

			this.overlay.paint(g);

			layout.paint(g);
			// Render the dialog
			ScrollPanel menu = layout.getMessagePanel();
			menu.updateScrollbar();
			menu.paint(g);
		}
	}
	/**
	 * Renders the game screen with its HUD
	 * 
	 * @param g
	 *            The graphics object to draw the component on
	 */
	public final void paintRound(Graphics g) {
		HudLayout layout = HudLayout.getInstance();
		// Clear the screen
		g.setColor(0xff000000);
		g.fillRect(0, 0, com.lannolor.agave.GameLogic.width,
				com.lannolor.agave.GameLogic.height);

		// Tile the top background
		Sprite background = layout.getBarUp();
		// Tiles repeat across the width. For a width of 240 and a tile of 64, they are drawn at 0,
		// 64, 128 and 192, and the last one is cut at the edge.
		for (int x = 0; x < com.lannolor.agave.GameLogic.width; x += background
				.getWidth()) {
			background.setPosition(x, background.getY());
			background.paint(g);
		}

		// Tile the bottom bar
		Sprite bottom = layout.getBarDown();
		for (int x = 0; x < com.lannolor.agave.GameLogic.width; x += bottom.getWidth()) {
			bottom.setPosition(x, bottom.getY());
			bottom.paint(g);

		}

		layout.getMenuIcon().paint(g);

		// Paint the clock
		if (board.getController().isSinglePlayer()) {
			layout.getClockIcon().paint(g);
		}

		// Draw the first icon
		layout.getPawns().setFrame(1);
		layout.getPawns().setPosition(
				layout.getPawn1X(), layout.getPawnY());
		layout.getPawns().paint(g);
		// Write the text
		g.setColor(textColor);
		g.setFont(this.font);
		g.drawString(board.getController().getPlayer(1).toLabel(), layout
				.getCount1X(), layout.getTextY(),
				Graphics.TOP | Graphics.LEFT);

		// Draw second icon
		layout.getPawns().setFrame(0);
		layout.getPawns().setPosition(
				layout.getPawn2X(), layout.getPawnY());
		layout.getPawns().paint(g);
		// Draw text as well
		g.setFont(this.font);
		g.drawString(board.getController().getPlayer(2).toLabel(), layout
				.getCount2X(), layout.getTextY(),
				Graphics.TOP | Graphics.LEFT);

		// Draw the elapsed time when the match is timed
		if (board.getController().isSinglePlayer()) {
			g.setFont(this.font);
			g.drawString(this.timer.formatElapsed(), layout
					.getClockTextX(), layout.getTextY(),
					Graphics.TOP | Graphics.LEFT);
		}

		// Draw the highlighter under the current player's counter
		int highX = this.board.getController().getCurrentPlayer().getType() == 1 ? layout
				.getPawn1X()
				: layout.getPawn2X();
		// Move the x value to the left
		highX -= 6;
		// The highlight is a left cap (frame 0), a one-pixel-per-step body (frame 1) and a right
		// cap (frame 2). With counters at 20 and 120: cap at 14, body 15 to 114, end cap at 115.
		// Its length is the counter gap whichever player is current.
		int loopCount = layout.getPawn2X()
				- layout.getPawn1X();
		Sprite sp = layout.getSelector();
		sp.setFrame(0);
		sp.setPosition(highX, layout.getSelectorY());
		sp.paint(g);
		// Draw the body
		sp.setFrame(1);
		highX += 1;
		for (int index = 0; index < loopCount; index++) {
			sp.setPosition(highX, layout.getSelectorY());
			sp.paint(g);
			// Increase the x pos
			highX++;
		}
		sp.setFrame(2);
		sp.setPosition(highX, layout.getSelectorY());
		sp.paint(g);

		// The center is drawn before the board, and the buttons last, so each layer sits on the
		// previous one.
		layout.getBoard().paint(g);

		// Draw the board
		this.board.draw(g);

		// Paint the buttons
		this.messageOverlay.paint(g);
	}
	/**
	 * Handles a key-event from the user regarding to the game state
	 * 
	 * @param keycode
	 *            The code of the pressed key
	 */
	public final void handleKey(int keycode) {
		// An active menu takes the key
		if (messageOverlay.getMachine().isTextShown()) {
			// An active menu takes every key. Otherwise keys are ignored once the match is
			// finished.
			messageOverlay.handleKey(keycode);
		} else {
			if (!board.getController().hasPendingAction()) {
				// Check whether there is dialog banner available
				if (Banner.isAnimating()) {
					// While the banner animates, only 53 and 91 act, cancelling it; all other keys
					// are dropped.
					switch (keycode) {
					case 53:
					case 91:
						// Cancel the animation
						Banner.setAnimating(false);
						break;
					}
				} else {
					// Otherwise the board handles the key
					board.getMoves().getCursor()
							.onKey(keycode);
				}

			}
		}

	}
	/**
	 * Handles a tap the same way: the shown message takes it, else the board while the match runs
	 */
	public final void handlePointer(int x, int y) {
		if (messageOverlay.getMachine().isTextShown()) {
			messageOverlay.handlePointer(x, y);
		} else if (!board.getController().hasPendingAction() && !Banner.isAnimating()) {
			board.getMoves().getCursor().onPointerPressed(x, y);
		}
	}
	/**
	 * Returns the height of the playing grid inside the board's 15 px frame
	 * 
	 * @return Eight rows of cells
	 */
	public static int getInnerHeight() {
		HudLayout layout = HudLayout.getInstance();
		// For example a center height of 270 gives 270 - 30 = 240, eight rows of 30.
		return layout.getBoard().getHeight() - 30;
	}
	/**
	 * Returns the width of the playing grid inside the board's 15 px frame
	 * 
	 * @return Eight columns of cells
	 */
	public static int getInnerWidth() {
		HudLayout layout = HudLayout.getInstance();
		return layout.getBoard().getWidth() - 30;
	}
	public static int getInnerLeft() {
		return HudLayout.getInstance().getBoard().getX() + 15;
	}
	public static int getInnerTop() {
		return HudLayout.getInstance().getBoard().getY() + 15;
	}
	/**
	 * Returns the playing board of this {@link GameScreen} object
	 * 
	 * @return The object containing the game state
	 */
	public final Board getBoard() {
		return this.board;
	}
	public final ItemSlots getSlots() {
		return this.bonusManager;
	}
	/**
	 * Gets the instance of the {@link Stopwatch} class stored in this instance
	 * 
	 * @return The object containing the timer to count elapsed time
	 */
	public final Stopwatch getStopwatch() {
		return this.timer;
	}

}
