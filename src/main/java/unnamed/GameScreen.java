package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.agave.Storage;

/**
 * The {@link GameScreen} holds the board, the input controller and the timer of
 * the running game and paints the game screen with its HUD.
 */
public final class GameScreen {
	/**
	 * The font used for drawing the texts on the screen
	 */
	private Font font;
	private BonusManager bonusManager;
	/**
	 * The game board that we use to paint out
	 */
	private Board board;
	/**
	 * The controller that processes the user inputs
	 */
	private InputController inputController;
	/**
	 * Contains the reference to a store, which we use to write down/read some
	 * important segments of data
	 */
	private Storage store;
	/**
	 * Contains the reference to the midlet that contains this {@link GameScreen}
	 * instance
	 */
	private CheckersGame game;
	private Geometry overlay;
	private GameTimer timer;
	// Color of the counter texts
	private int textColor = -1;
	public GameScreen(Font font, Storage store, CheckersGame mid) {
		// Save the midlet reference
		this.game = mid;
		this.store = store;
		// bonusManager and timer are created once and reused across levels. board and
		// inputController are recreated by prepareLevel().
		this.bonusManager = new BonusManager(store);
		this.timer = new GameTimer();
		this.font = font;
	}
	/**
	 * Restarts the game in the mode of the current match
	 */
	public final void restart() {
		// The match mode is passed as the level to prepare. Mode 1 also hides the menu panel.
		prepareLevel(board.getMatch().getMode());
		if (board.getMatch().getMode() == 1) {
			inputController.getMenu().getPanel().setVisible(false);
			inputController.hideMenu();
		}
	}
	/**
	 * Starts a new level
	 */
	public final void startLevel(int level) {
		prepareLevel(level);
	}
	/**
	 * This method resets the level and prepares to start again
	 */
	private void prepareLevel(int level) {
		// The banner is stopped and old resources are released before the new board and controller
		// are created.
		Banner.setAnimating(false);
		// Remove any available instances from memory in order to make means for
		// the new ones
		game.releaseResources();

		// Create new objects
		board = new Board(level, bonusManager,
				store, timer);
		inputController = new InputController(this, font,
				level, game);

		// Set the level screen dimension after creating the game board
		board.getScene().getView().setTop(
				ScreenLayout.getInstance().getBackground().getHeight());
		inputController.hideMenu();
		int[] hintArr = new int[] { -1, -1 };

		// Activate timer
		timer.reset();
	}
	/**
	 * Shows a prompt to the current state of the game
	 * 
	 * @param message
	 *            The string message to show
	 */
	public final void showPrompt(String message) {
		GameScreen2 menu = ScreenLayout.getInstance().getFocusMenu();
		menu.setMessage(message, null, this.font, null,
				65);
		MenuView.show(menu);
	}
	/**
	 * Constructs a new {@link Geometry} instance to be painted below the dialog
	 */
	public final void showOverlay() {
		// render() paints the overlay whenever a dialog is active and the layout is ready, so this
		// must be called first.
		this.overlay = new Geometry(new Board());
	}
	/**
	 * Deletes any {@link Geometry} element that this class could have instantiated
	 * previously
	 */
	public final void hideOverlay() {
		this.overlay = null;
	}
	/**
	 * Renders the dialog screen onto the graphics device of the game
	 * 
	 * @param g
	 *            The graphics object to draw the component on
	 */
	public final void render(Graphics g) {
		// Clear the screen
		g.setColor(0xff000000);
		// The screen is cleared with the short side as width and the long side as height.
		g.fillRect(0, 0, ScreenLayout.getShortSide(),
				ScreenLayout.getLongSide());

		// Check whether a modal dialog (menu) is active
		if (ScreenLayout.isDialogActive()) {
			if (ScreenLayout.isLayoutReady()) {
				ScreenLayout layout = ScreenLayout.getInstance();

				// Paint the center
				layout.getCenter().paint(g);

				this.overlay.paint(g);

				layout.paintBar(g);
				// Render the dialog
				GameScreen2 menu = layout.getFocusMenu();
				menu.update();
				menu.paint(g);
			}
		}
	}
	/**
	 * Renders the game screen with its HUD
	 * 
	 * @param g
	 *            The graphics object to draw the component on
	 */
	public final void renderHud(Graphics g) {
		ScreenLayout layout = ScreenLayout.getInstance();
		// Clear the screen
		g.setColor(0xff000000);
		g.fillRect(0, 0, ScreenLayout.getShortSide(),
				ScreenLayout.getLongSide());

		// The layout items must be loaded at this point
		if (!ScreenLayout.isTextLayoutReady()) {
			// Until the text layout is ready the screen stays cleared to black.
			return;
		}

		// Tile the top background
		Sprite background = layout.getBackground();
		// Tiles repeat across the width. For a width of 240 and a tile of 64, they are drawn at 0,
		// 64, 128 and 192, and the last one is cut at the edge.
		for (int x = 0; x < ScreenLayout.getShortSide(); x += background
				.getWidth()) {
			background.setPosition(x, background.getY());
			background.paint(g);
		}

		// Tile the bottom bar
		Sprite bottom = layout.getBottomBar();
		for (int x = 0; x < ScreenLayout.getShortSide(); x += bottom.getWidth()) {
			bottom.setPosition(x, bottom.getY());
			bottom.paint(g);

		}

		layout.getCounter().paint(g);

		// Paint the clock
		if (board.getMatch().isTimed()) {
			layout.getClock().paint(g);
		}

		// Draw the first icon
		ScreenLayout.getInstance().getCountIcon().setFrame(1);
		ScreenLayout.getInstance().getCountIcon().setPosition(
				layout.getFirstCounterX(), layout.getIconY());
		ScreenLayout.getInstance().getCountIcon().paint(g);
		// Write the text
		g.setColor(textColor);
		g.setFont(this.font);
		g.drawString(board.getMatch().getPlayer(1).getCountText(), layout
				.getFirstCounterIconX(), layout.getLineHeight(),
				Graphics.TOP | Graphics.LEFT);

		// Draw second icon
		ScreenLayout.getInstance().getCountIcon().setFrame(0);
		ScreenLayout.getInstance().getCountIcon().setPosition(
				layout.getSecondCounterX(), layout.getIconY());
		ScreenLayout.getInstance().getCountIcon().paint(g);
		// Draw text as well
		g.setFont(this.font);
		g.drawString(board.getMatch().getPlayer(2).getCountText(), layout
				.getSecondCounterIconX(), layout.getLineHeight(),
				Graphics.TOP | Graphics.LEFT);

		// Draw the elapsed time when the match is timed
		if (board.getMatch().isTimed()) {
			g.setFont(this.font);
			g.drawString(this.timer.getElapsedText(), layout
					.getItemGap(), layout.getLineHeight(),
					Graphics.TOP | Graphics.LEFT);
		}

		// Draw the highlighter under the current player's counter
		int highX = this.board.getMatch().getCurrentPlayer().getCategory() == 1 ? layout
				.getFirstCounterX()
				: layout.getSecondCounterX();
		// Move the x value to the left
		highX -= 6;
		// The highlight is a left cap (frame 0), a one-pixel-per-step body (frame 1) and a right
		// cap (frame 2). With counters at 20 and 120: cap at 14, body 15 to 114, end cap at 115.
		// Its length is the counter gap whichever player is current.
		int loopCount = layout.getSecondCounterX()
				- layout.getFirstCounterX();
		Sprite sp = layout.getEmblem();
		sp.setFrame(0);
		sp.setPosition(highX, layout.getOwnerY());
		sp.paint(g);
		// Draw the body
		sp.setFrame(1);
		highX += 1;
		for (int index = 0; index < loopCount; index++) {
			sp.setPosition(highX, layout.getOwnerY());
			sp.paint(g);
			// Increase the x pos
			highX++;
		}
		sp.setFrame(2);
		sp.setPosition(highX, layout.getOwnerY());
		sp.paint(g);

		// The center is drawn before the board, and the buttons last, so each layer sits on the
		// previous one.
		layout.getCenter().paint(g);

		// Draw the board
		this.board.draw(g);

		// Paint the buttons
		this.inputController.paint(g);
	}
	/**
	 * Handles a key-event from the user regarding to the game state
	 * 
	 * @param keycode
	 *            The code of the pressed key
	 */
	public final void handleKey(int keycode) {
		// An active menu takes the key
		if (inputController.getMenu().isActive()) {
			// An active menu takes every key. Otherwise keys are ignored once the match is
			// finished.
			inputController.handleKey(keycode);
		} else {
			if (!board.getMatch().isFinished()) {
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
					board.getScene().getCursor()
							.handleKey(keycode);
				}

			}
		}

	}
	/**
	 * Returns the row count of the game grid
	 * 
	 * @return The number of rows of the grid
	 */
	public final int getRowCount() {
		ScreenLayout layout = ScreenLayout.getInstance();
		// For example a center height of 270 gives (270 - 30) / 8 = 30. Integer division drops any
		// remainder.
		return (layout.getCenter().getHeight() - 30)
				/ 8;
	}
	/**
	 * Returns the column count of the game grid
	 * 
	 * @return The number of columns of the grid
	 */
	public final int getColumnCount() {
		ScreenLayout layout = ScreenLayout.getInstance();
		return (layout.getCenter().getWidth() - 30)
				/ 8;
	}
	/**
	 * Returns the playing board of this {@link GameScreen} object
	 * 
	 * @return The object containing the game state
	 */
	public final Board getLevel() {
		return this.board;
	}
	public final BonusManager getState() {
		return this.bonusManager;
	}
	/**
	 * Gets the instance of the {@link GameTimer} class stored in this instance
	 * 
	 * @return The object containing the timer to count elapsed time
	 */
	public final GameTimer getTicker() {
		return this.timer;
	}

}
