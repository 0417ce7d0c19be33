/*
 * Holds the two players and whose turn it is, and decides what follows each move. update first
 * asks MoveRules.advanceTurn, which leads to a screen scroll, then isGameOver, which requests a
 * screen transition. Only if both are false does it call nextPlayer, which stores the leaving
 * player's cursor, swaps the turn, restores the next player's cursor and then either starts the
 * computer's search or recomputes the human's beats. tick delays update through a timer started by
 * startTimer. A static backward-capture setting is kept under key 14 of a settings store;
 * setScreen must run before update.
 */
package unnamed;

import com.lannolor.agave.ResourceSource;
import com.lannolor.mof.GameLogic;

public final class GameController {
  private int              mode;
  /**
   * 0 means off and 1 means on. It is static, so all controllers share it.
   */
  private static int       backwardCaptureSetting = 0;
  private Stock[]          players;
  private int              currentIndex;
  private BeatTracker      beats;
  private MessageOverlay       screen;
  private MoveRules            rules;
  private MoveSearch          search;
  private Banner           message;
  private Board       board;
  /**
   * In the branch of update for modes other than 2, a value of 1 picks scroll 4 and a level
   * increase; any other value picks scroll 6 and a level decrease.
   */
  private int              pendingAction;
  private boolean          timerRunning;
  private int              tickCount;
  /**
   * Raised by countQuietMove; reset by game over and by resetQuietMoves.
   */
  private int              quietMoves;
  private static ResourceSource        settingsStore;


  public GameController(Board board, BeatTracker beats, int mode, Stopwatch gameTime) {
    this.board = board;
    this.beats     = beats;
    this.mode      = mode;
    rules   = new MoveRules(board);
    search  = new MoveSearch(board, this, gameTime);
    message = new Banner(this);
    players = new Stock[ 2 ];
    players[ 0 ]   = new Stock( 1 , GameLogic.toFlag( 1 ) , 1 );
    players[ 1 ]   = new Stock( 2 , GameLogic.toFlag( 2 ) , 2 );
    // Indexes here are the players' numbers 1 and 2, not array positions; getPlayer subtracts one.
    currentIndex = 1;
    pendingAction    = 0;
    timerRunning  = false;
    tickCount   = 0;
    quietMoves            = 0;
    StandingsBuilder.setController( this );
  }

  
  /**
   * The value is read from key 14, and -1 is read as 0 (off). If the key is out of range,
   * the previous setting is kept.
   */
  public static void loadSettings(ResourceSource recordStore) {
    settingsStore = recordStore;
    try {
      backwardCaptureSetting = settingsStore.getValue( 14 );
      backwardCaptureSetting = backwardCaptureSetting == -1 ? 0 : backwardCaptureSetting;
    } catch( IndexOutOfBoundsException indexOutOfBoundsException ) {
      // no stored value: the setting stays as it is
    }
  }

  
  public final Stock getCurrentPlayer() {
    return getPlayer( currentIndex );
  }

  
  public final Stock getOpponent() {
    return getPlayer( otherIndex( currentIndex ) );
  }

  
  public final Stock getOpponentOf(Stock player) {
    return getPlayer( otherIndex( player.getType(  ) ) );
  }

  
  public final Stock getPlayer(int index) {
    // index must be 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
    return players[ index - 1 ];
  }

  
  public final int getCurrentIndex() {
    return currentIndex;
  }

  
  public final int getOpponentIndex() {
    return otherIndex( currentIndex );
  }

  
  private static int otherIndex(int index) {
    return index == 1 ? 2 : 1;
  }


  public final void update() {
    if( mode == 2 ) {
      if( rules.advanceTurn() ) {
        screen.scroll(0);

        return;
      }

      if( rules.isGameOver(  ) ) {
        quietMoves = 0;
        screen.getOwner().requestTransition(18, 74, 1, false);

        return;
      }

      nextPlayer();
      // In mode 2 there are no level changes; after an ordinary move, only the machine's text is
      // hidden.
      screen.getMachine().hideText();
    } else {
      if( rules.advanceTurn(  ) ) {
        // In the other modes the search stopwatch is stopped before the scroll.
        search.getMovePool().getStopwatch().stop();

        if( pendingAction == 1 ) {
          screen.scroll(4);
          search.getMovePool().increaseLevel();
        } else {
          screen.scroll(6);
          search.getMovePool().decreaseLevel();
        }

        return;
      }

      if( rules.isGameOver(  ) ) {
        quietMoves = 0;
        screen.getOwner().requestTransition(18, 74, 1, false);

        return;
      }

      nextPlayer();
    }
  }


  /**
   * Hands the turn on: also the turn switch after a declined draw offer, which update skips.
   */
  public final void nextPlayer() {
    // The cursor is saved before the switch so it goes to the player who is leaving; the incoming
    // player's cursor is restored after it.
    getCurrentPlayer().saveCursor( board.getMoves().getCursor(  ) );
    switchTurn( otherIndex( currentIndex ) );
    board.getMoves().getCursor(  ).setCursorFrom( getCurrentPlayer(  ) );

    // On the computer's turn the search runs; on a human turn the beat lists are rebuilt for the
    // player who is now current.
    if( isComputerTurn(  ) ) {
      search.search();
    } else {
      beats.updateBeats();
    }
  }


  public final boolean hasPendingAction() {
    return pendingAction != 0;
  }


  public final void setPendingAction(int action) {
    pendingAction = action;
  }

  
  public final void switchTurn(int nextPlayer) {
    currentIndex = nextPlayer;
    // The streak of the player receiving the turn restarts.
    getCurrentPlayer(  ).resetStreak(  );
  }

  
  public final void setScreen(MessageOverlay screen) {
    this.screen = screen;
  }

  
  public final int getMode() {
    return mode;
  }

  
  public final boolean isSinglePlayer() {
    return mode == 1;
  }

  
  public final boolean isComputerTurn() {
    return mode == 1 && currentIndex == 2;
  }

  
  public final BeatTracker getBeats() {
    return beats;
  }


  public final Banner getBanner() {
    return message;
  }


  public final void startTimer() {
    message.hide(  );
    timerRunning = true;
  }


  // after the timer is started, the turn passes on the third tick
  public final void tick() {
    if( timerRunning && tickCount == 2 ) {
      tickCount = 0;
      timerRunning = false;
      update();
    } else if( timerRunning ) {
      tickCount++;
    } 

    // While the timer runs in single-player mode with player 1 to move and advanceTurn is false,
    // banner message 3 is shown on each tick. The tick that calls update has already stopped the
    // timer, so that tick shows nothing.
    if( !timerRunning || !isSinglePlayer() || otherIndex( currentIndex ) != 2 ||
        rules.advanceTurn(  ) ) {
      return;
    }

    message.show( 3 );
  }


  public static boolean isBackwardCaptureOn() {
    return backwardCaptureSetting == 1;
  }


  public static boolean isBackwardCaptureOff() {
    return backwardCaptureSetting == 0;
  }


  public static void toggleBackwardCapture() {
    // Any value other than 1 becomes 1. The result is written to key 14, so loadSettings must have
    // set settingsStore first.
    backwardCaptureSetting = backwardCaptureSetting == 1 ? 0 : 1;
    settingsStore.setValue( backwardCaptureSetting, 14 );
  }


  public static void disableBackwardCapture() {
    backwardCaptureSetting = 0;
    settingsStore.setValue( backwardCaptureSetting, 14 );
  }


  public final void resetQuietMoves() {
    quietMoves = 0;
  }


  public final void countQuietMove() {
    quietMoves++;
  }


  public final int getQuietMoves() {
    return quietMoves;
  }
}
