package unnamed;

import com.lannolor.agave.RecordStoreHelper;

/**
 * Holds both players (type 1 in slot 0, type 2 in slot 1), the active index and the turn flow.
 * Mode 2 is two players on one device; any other mode is played against the bot.
 */
public final class GameState {
	/** Game mode */
	private int mode;

	/** Option value, stored in record 14 */
	private static int optionValue = 0;

	private Countdown[] players;
	/// <summary>The active player index, either 1 or 2.</summary>
	private int currentIndex;
	private Player beats;
	private InputController overlay;
	private MoveResolver resolver;
	private MoveSearch search;
	private Banner scoreKeeper;
	private Board board;
	
	/** Value for pending things */
	private int pending;
	/** Value that shows if the turn end is being delayed */
	private boolean waiting;
	/** Waiting ticks */
	private int waitTicks;
	/** Counter for registering the number of retries */
	private int retries;
	
	/** Instance for storing the record store values */
	private static RecordStoreHelper storage;
	
	/** This method loads the saved option status
	 * @param store RecordStoreHelper instance
	 */
	public static void loadOptions(RecordStoreHelper store) {
		
		// Kept for toggleOption and resetOption, which write through it, so loadOptions must run
		// before either of them.
		GameState.storage = store;
		
		try {
		
			// Record 14 holds the option. A stored -1 is read as 0 (off). If the record index is
			// out of range, the previous value stays, which is 0 unless set earlier.
			optionValue = store.readInt(14);
			optionValue = (optionValue == -1) ? 0 : optionValue;
			
		} catch(IndexOutOfBoundsException e) {}
		
	}
	
	/// <summary>The active player.</summary>
	public final Countdown currentPlayer() { return getPlayer(currentIndex); }
	/// <summary>The non-active player.</summary>
	public final Countdown nextPlayer() { return getPlayer(getNextIndex()); }
	/// <summary>The player that follows the given player.</summary>
	public final Countdown playerAfter(Countdown p) {
		// p must be one of the two players built here, so that its type is 1 or 2.
		return getPlayer(otherIndex(p.getType())); }
	/// <summary>Gets the player with the specified index (1 or 2).</summary>
	public final Countdown getPlayer(int type) {
		// Maps type 1 or 2 to slot 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
		// The decrement changes only the local copy.
		return players[--type];
	}
	/// <summary>The active player index.</summary>
	public final int getCurrentIndex() { return currentIndex; }
	/// <summary>The non-active player index.</summary>
	public final int getNextIndex() { return otherIndex(currentIndex); }
	/// <summary>Returns the index of the other of the two players.</summary>
	private static int otherIndex(int index) { return ((index == 1) ? 2 : 1); }

	
	/** Constructor
	 * @param board is the board
	 * @param beats is the beat list that is computed each turn
	 * @param gameMode is the game mode
	 * @param timer is passed on to the move search
	 */
	public GameState(Board board, Player beats, int gameMode,
			GameTimer timer) {
		
		this.board = board;
		this.beats = beats;
		mode = gameMode;
		resolver = new MoveResolver(board);
		search = new MoveSearch(board, this, timer);
		scoreKeeper = new Banner(this);
		players = new Countdown[2];
		players[0] = new Countdown(1, CellRules.getRules(1), 1);
		players[1] = new Countdown(2, CellRules.getRules(2), 2);
		currentIndex = 1;
		pending = 0;
		waiting = false;
		waitTicks = 0;
		retries = 0;
		MenuFactory.setState(this);
	}


	/** Handles the end of a turn. */
	public final void endTurn() {
		
		// If we are playing with 2 players
		if(mode == 2) {
			
			// overlay must have been set through setTurnView before a turn ends, or this branch
			// throws NullPointerException.
			if(resolver.tryMove()) {
				
				overlay.showMenu();
			
			} else if (resolver.checkWin()) {
			
				retries = 0;
				
				CheckersGame.showPanel(18, 74, 1, false);
				
			} else {
				
				// The order matters: the leaving player is saved from the snapshot first, then the
				// index switches, then the snapshot takes the new player. Switching first would
				// store the snapshot into the wrong player.
				currentPlayer().loadFrom(board.
						getMoves().getSnapshot());
				// Change player
				setCurrentIndex(otherIndex(currentIndex));
				board.getMoves().getSnapshot().
					applyPlayer(currentPlayer());
				beats.computeBeats();
				overlay.hideMenu();
			}
			
		// We are playing with bot
		} else {
			
			if(resolver.tryMove()) {
			
				search.getMoveBuffer().getScoreKeeper().reset();
				
				// Only pending == 1 selects entry 4; every other value, 0 included, selects 6.
				if(pending == 1) {
					overlay.moveSelection(4);
					search.getMoveBuffer().getSelectedIndex();
				} else {
					overlay.moveSelection(6);
					search.getMoveBuffer().refreshVersion();	
				}
				
			} else if(resolver.checkWin()) {
				
				retries = 0;
				
				CheckersGame.showPanel(18, 74, 1, false);
				
			} else {
				
				currentPlayer().loadFrom(board.
						getMoves().getSnapshot());
				// Change player
				setCurrentIndex(otherIndex(currentIndex));
				board.getMoves().getSnapshot().
					applyPlayer(currentPlayer());
				
				// After the switch, the bot searches a move on its own turn; on the human's turn
				// the beats are computed instead.
				if(isSecondPlayerTurn()) {
					search.think();
				} else {
					beats.computeBeats();
				}
				
			}
			
		}
		
	}
	
	/** Shows if there is anything pending
	 * @return if there is anything waiting
	 */
	public final boolean hasPending() {
		// Any nonzero value counts as pending, not only 1.
		return pending != 0;
	}
	
	/** Sets a value for pending stuff
	 * @param value value to set
	 */
	public final void setPending(int value) {
		
		pending = value;
		
	}
	
	/** Changes the current player index and resets that player's hits. */
	public final void setCurrentIndex(int index) {
		currentIndex = index;
		// The index is set first, so the hits reset belongs to the player who has just become
		// active.
		currentPlayer().resetHits();
	}

	/** Sets the input controller
	 * @param controller is the input controller
	 */
	public final void setTurnView(InputController controller) {
		
		overlay = controller;
		
	}
	
	/** @return the game of the input controller */
	public final CheckersGame getDialog() {
		
		return overlay.getGame();
		
	}
	
	/** This shows what is our gamemode */
	public final int getMode() {
		
		return mode;
		
	}
	
	/** Check for Modus 1 (Player vs. Ai) */
	public final boolean isModeOne() {
		
		return mode == 1;
		
	}
	
	/** Is it ai's (second player's) turn? */
	public final boolean isSecondPlayerTurn() {
		
		return mode == 1 && currentIndex == 2;
		
	}
	
	/** Gives us the beat list in use */
	public final Player getBoard() {
		
		return beats;
		
	}
	
	/** @return in-game messages */
	public final Banner getScoreKeeper() {
		
		return scoreKeeper;
		
	}
	
	/** Starts the timer for a slight delay in-game */
	public final void startWaiting() {
		
		scoreKeeper.hide();
		waiting = true;
	}
	
	/**
	 * Called once per frame. After startWaiting, the counter goes 0, 1, 2, and the third call ends
	 * the turn. The counter and the flag are cleared before endTurn, so a wait started inside
	 * endTurn counts from 0.
	 */
	public final void tick() {
		
		// End the turn after two ticks of waiting
		if(waiting && waitTicks == 2) {
			
			waitTicks = 0;
			waiting = false;
			endTurn();
			
		} else if (waiting) {
			
			waitTicks++;
		}
		
		// In case this is playervsai modus
		if(waiting && isModeOne() && otherIndex(currentIndex) == 2) {
			
			if(!resolver.tryMove()) {
				
				scoreKeeper.show(3);
				
			}
			
		}
		
	}
	
	/** Checks whether the option is on */
	public static boolean isOptionOn() {
		
		return optionValue == 1;
		
	}
	
	/** Checks whether the option is off */
	public static boolean isOptionOff() {
		
		return optionValue == 0;
		
	}
	
	/** This toggles the option between "1" & "0" and stores it */
	public static void toggleOption() {
		
		optionValue = (optionValue == 1) ? 0 : 1;
		// Writes record 14 on every toggle; needs the storage set by loadOptions.
		storage.writeInt(optionValue, 14);
		
	}
	
	/** This resets the option to "0" and stores it */
	public static void resetOption() {
		
		optionValue = 0;
		storage.writeInt(optionValue, 14);
		
	}
	
	/** This resets the number of retries */
	public final void resetRetries() {
		
		retries = 0;
		
	}
	
	/** This counts the number of retries */
	public final void incrementRetries() {
		
		retries++;
		
	}
	
	/** Get the number of retries
	 * @return the number of retries in this game
	 */
	public final int getRetries() {
		
		return retries;
		
	}
	
} // End della classe
