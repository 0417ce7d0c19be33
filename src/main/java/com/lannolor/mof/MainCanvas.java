/*
 * Runs a MIDP game application as a state machine on top of the base game logic class, using
 * numbered states, sub-screens and menu groups. The constructor registers languages, opens storage
 * and picks the font. onTransition runs enter (phase 0) and leave (phase 1) actions. update ticks
 * each frame, paintScene draws whatever the current state and screen show, and onKey and onPointer
 * turn input into requestTransition calls. The menu panel, uiManager, gameScreen and most screens
 * are built only when state 12 is left, so handlers that touch them depend on startup having
 * passed that point. While a purchase or ranking SMS is pending, key input is blocked until
 * onSmsSend clears the flag.
 */
package com.lannolor.mof;

import com.lannolor.agave.CanvasManager;
import com.lannolor.agave.ComponentFactory;
import com.lannolor.agave.ResourceLoader;
import com.lannolor.agave.ResourceSource;
import com.lannolor.agave.SoundPlayer;
import com.lannolor.agave.TextLoader;
import com.lannolor.common.IClient;
import com.lannolor.common.IManager;
import com.lannolor.common.IWrapper;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.AnimatedLabel;
import unnamed.CenteredLabel;
import unnamed.GameController;
import unnamed.GameScreen2;
import unnamed.GameScreen;
import unnamed.HudLayout;
import unnamed.WidgetRow;
import unnamed.ItemSlots;
import unnamed.KeyInput;
import unnamed.Layout;
import unnamed.LoadingScreen;
import unnamed.Menu;
import unnamed.MovePool;
import unnamed.NameEntryScreen;
import unnamed.ScrollPanel;
import unnamed.StandingsBuilder;
import unnamed.ValueListener;

/**
 * Acts as the value listener for the sound player and as the client for the platform manager,
 * whose callbacks (audio, language, SMS, suspend) arrive here.
 */
public final class MainCanvas extends com.lannolor.agave.GameLogic
implements ValueListener,IClient {
    /**
     * Substituted for the [Ver] tag in texts[46] once the texts are loaded.
     */
    public static String appVersion         = "1.0.0";
    private ScrollPanel                 menu;                           // shared menu panel
    private GameScreen2                 uiManager;                      // UI manager for backgrounds and text
    private LoadingScreen               splashScreen;                   // splash screen
    private CenteredLabel               textScreen;                     // sound question screen
    private NameEntryScreen             nameEntryScreen;
    private KeyInput                    levelCodeInput;                 // *N# level code
    private ScrollPanel                 bottomMenu;
    private AnimatedLabel               dialog;
    private int                         selectedIndex;                  // currently highlighted menu item
    private Font                        font;                           // primary font instance
    private GameLogic                   gameScreen;                     // main game view
    /**
     * Written with the menu's selected index when screen 32 is left.
     */
    private int                         savedPosition;
    /**
     * Set to the selected index when screen 41 or 42 is left, and incremented each time play
     * starts through game screen 2.
     */
    private int                         savedCount;
    /**
     * False during the 2500 ms logo pause; true during the following 1000 ms wipe measured from
     * holdStartTime.
     */
    private boolean                     holdStarted;
    private long                        holdStartTime;                  // logo timing start (ms)
    private int                         holdProgress;                   // logo wipe progress 0-100 (%)
    private int                         frameCounter;                   // blink frame counter
    /**
     * Flipped every 5 splash frames by update.
     */
    private boolean                     blinkOn;
    public  static int                  soundVolume             = 0;    // volume passed to the sound player
    private static int                  stage                   = 0;    // startup init phase counter
    private static boolean              pendingAudio            = false; // audio change queued before the player exists
    private static boolean              audioEnabled            = false; // queued audio on/off flag
    /**
     * Index 0 is the menu track, started when the splash is entered; index 1 is the game track,
     * started on entering state 18. musicState holds the index that playNote receives.
     */
    private static String[]             musicFiles              = {"com/lannolor/mof/menu.mid", "com/lannolor/mof/bg_4.mid"};
    /**
     * Either 4 or 5, set by tier screens 51 and 52; later passed as the screen id when play
     * starts, where game screen 4 shows panel 1 and screen 5 shows panel 2.
     */
    private int                         selectedTier;
    /**
     * Grid metrics computed when state 12 is left: width/12, height/10 and four fifths of the
     * height. For example, a 240x320 screen gives 20, 32 and 256.
     */
    private static int                  cellWidth;
    private static int                  cellHeight;
    private static int                  panelY;
    /**
     * Holds what recordStore.isReady() returned at construction. When true, the language starts at
     * 7 and default records are written when state 12 is left; when false, the language is read
     * back from record 0.
     */
    private boolean                     hasSaveData;
    private ResourceLoader              loader;
    private static SoundPlayer          soundPlayer;
    private ResourceSource              recordStore;                    // RMS record store handle
    private TextLoader                  settings;
    private int                         musicState              = -1;   // active BGM track index, or -1 for silent
    /**
     * -1 means record 13 has not been read yet; loadGamesPlayed fills it lazily.
     */
    private int                         gamesPlayed             = -1;
    private static boolean              soundWasOn;                     // BGM on/off state saved on interrupt
    private boolean                     costPending             = false; // purchase popup is shown
    private static int                  edgeMargin;                     // extra touch margin for the corner buttons
    private boolean                     ignoringInput;
    private int                         tapCount                = 0;    // taps at the same menu row (double-tap detection)
    private int                         lastTapId               = 0;    // menu row that received the last tap
    private long                        lastTapTime             = 0L;   // system time of the last tap (ms)
    private int                         smsResult;                      // result code from last SMS send
    /**
     * Set by sendSmsCode for a purchase SMS and cleared in onSmsSend. While it is set, onKey
     * ignores every key and drawTicker animates the game view message.
     */
    private boolean                     highscoreSmsPending;
    /**
     * Zero-based slot index that gets unlocked if the purchase SMS succeeds.
     */
    private int                         pendingSlot;
    /**
     * Set when the ranking SMS is sent from game screen 73; while set, keys are ignored and the
     * ticker goes to the menu popup.
     */
    private boolean                     rankSmsPending;
    /**
     * Set just before switching to the other application, so that leaving state 17 resets the HUD
     * once.
     */
    private boolean                     switchingApp;
    /**
     * Set when screen 74 moves on to 73 in single-player mode, so that leaving 74 skips
     * nextPlayer; the leave action clears it.
     */
    private boolean                     pendingReturn;
    static {
        // Pixels added to the corner sprite's size when hit-testing the two bottom corner buttons.
        edgeMargin = 10;
    }

	/**
	 * Applies the looping flag straight away once the player exists; before that, the value is
	 * queued in the static fields and applied when state 12 is entered and the player is created.
	 */
	public final void onAudioChange(boolean on)
	{
		if(MainCanvas.soundPlayer!=null)
		{
			MainCanvas.soundPlayer.setLooping(on);
			return;
		}
		MainCanvas.pendingAudio = true;
		MainCanvas.audioEnabled = on;
	}

	public final void onLanguageChange(int language)
	{
		// Reloads the text table for the new language from the resource path, through the same
		// text loader the constructor used.
		loadLanguage(language, "com/lannolor/mof", settings);
		// A ready store gets record 0 with the default records, through loadSavedState.
		if(!recordStore.isReady()) storeLanguage();
	}

	public final void onSmsReceived(String from, String text)
	{
	}

	// The result comes on the SMS thread while the paint thread draws the ticker: both hold the
	// canvas, so a ticker line never lands after the result and stays on screen.
	public final synchronized void onSmsSend(int status)
	{
		// A non-negative status counts as success in both branches below; a negative one counts as
		// failure.
		smsResult = status;
		if(highscoreSmsPending)
		{
			// Clearing the flag first re-enables onKey and stops drawTicker, so the result text
			// shown next is not overwritten by a ticker line.
			highscoreSmsPending = false;
			// Undoes the hiding done in sendSmsCode before the result is shown.
			uiManager.getOverlay().setHidden(false);
			ItemSlots itemSlots = gameScreen.getView().getSlots();
			if(smsResult >= 0)
			{
				itemSlots.unlock(pendingSlot);
				showGameMessage(texts[77]);
				return;
			}
			// On failure, the X1 tag in the message is replaced by the overlay caption, which
			// names the highlighted option.
			showGameMessage(replace(texts[78], "X1", uiManager.getOverlay().getCaption()));
			return;
		}
		// The ranking SMS from game screen 73: success deactivates the roster, which lets select
		// resume play, and resets the games-played counter.
		if(rankSmsPending)
		{
			rankSmsPending = false;
			uiManager.getOverlay().setHidden(false);
			MovePool movePool = StandingsBuilder.getRoster();
			if(smsResult >= 0)
			{
				movePool.deactivate();
				resetGamesPlayed();
				showStatus(texts[81]);
				return;
			}
			showStatus(texts[82]);
		}
	}

	/** Returns the primary font instance used for all menu and dialog text. */
	public final Font getFont()
	{
		return font;
	}

	/**
	 * Reads record 13 once; any later call finds gamesPlayed at 0 or above and does nothing.
	 */
	private void loadGamesPlayed()
	{
		if(gamesPlayed < 0)
		{
			try
			{
				gamesPlayed = recordStore.getValue(13);
				return;
			}
			catch(IndexOutOfBoundsException _ex)
			{
				// A record 13 that is missing shows up as IndexOutOfBoundsException and is treated
				// as zero games.
				gamesPlayed = 0;
				return;
			}
		}
	}

	/** Resets the games-played counter to zero and persists it to RMS. */
	public final void resetGamesPlayed()
	{
		gamesPlayed = 0;
		// The in-memory counter is already zero, so a failed write leaves only the stored value
		// stale.
		try
		{
			recordStore.setValue(0, 13);
			return;
		}
		catch(IndexOutOfBoundsException _ex)
		{
			return;
		}
	}

	/** Returns the games-played counter. */
	public final int getGamesPlayed()
	{
		loadGamesPlayed();
		return gamesPlayed;
	}

	/** Returns the CRC validation pattern for this application. */
	public final String getCrcPattern()
	{
		return "72y42XdFbko8Gz2ImQkdD2MFjfbZVdUXuu6KIEb5tjLKmixsLHFDINZ5xLZTYZ";
	}

	/** Returns true if this build includes the full content. */
	public final boolean allowFullContent()
	{
		return true;
	}

	/** Increments the games-played counter by one and persists it to RMS. */
	public final void incrementGamesPlayed()
	{
		// Loading first makes sure the stored count is the base rather than -1. For example,
		// stored 4 is read as 4, becomes 5 and 5 is written back.
		loadGamesPlayed();
		gamesPlayed++;
		recordStore.setValue(gamesPlayed, 13);
	}

	/**
	 * Passes 11 to the base class, the state that getStateName labels STATE_INIT, and sets up
	 * resources, storage, languages and input before any state action runs.
	 */
	public MainCanvas(Display display)
    {
        super(11);
        // Stored statically so that the name entry screen can reach the Display later.
        NameEntryScreen.display = display;
        setImageData(Resources.resourceNames, Resources.resourceSizes, Resources.stateCounts, Resources.emptyInts);
        setResourcePath("com/lannolor/mof");
        String flags = new String();
        musicState = -1;
        loader = ComponentFactory.getInstance();
        settings     = loader.createLoader();
        recordStore  = loader.createStorage("RMS_DATA");
        // A ready store leaves the language at 7, the first one registered below; otherwise the
        // language saved in record 0 is used.
        if (recordStore.isReady())
        {
        	hasSaveData = true;
            language = 7;
        }
        else
        {
            hasSaveData = false;
            language = recordStore.getValue(0);
        }
        // Each language is registered in turn, and stage counts the registrations up to 5. Every
        // language except 7 gets a one-element variant array through putVariant.
        stage=0;
        stage++;
        addLanguage(7);
        stage++;
        addLanguage(1);
        putVariant(1,new int[]{46});
        stage++;
        addLanguage(9);
        putVariant(9,new int[]{42});
        stage++;
        addLanguage(5);
        putVariant(5,new int[]{45});
        stage++;
        addLanguage(4);
        putVariant(4,new int[]{44});
        // Texts can be loaded only after all languages are registered and the current one is
        // chosen.
        loadText("com/lannolor/mof", settings);
        // Sprite slot 10 provides the corner button image, whose size also sets the touch areas in
        // isInLeftButton and isInRightButton.
        sprite=com.lannolor.agave.GameLogic.createSprite(10);
        int[] fontParams = {0,0,8};
        // In MIDP terms, face 0, style 0 and size 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
        font = Font.getFont(fontParams[0],fontParams[1],fontParams[2]);
        CanvasManager.initialRepeatDelay = 200;
        CanvasManager.repeatDelay = 100;
        levelCodeInput = new KeyInput();
    }

	public final void start()
	{
		// If the base start leaves the app somewhere other than init, it is forced into state 26,
		// which paints plain white, and then moves to the splash.
		super.start();
		if(getCurrentState() != 11)
		{
			forceState(26,-1);
			requestTransition(16,-1,0,false);
		}
	}

	public final void onResume()
	{
        // Only acts when isPlaying() reports sound on; soundWasOn, saved by onSuspend, decides
        // whether the current track restarts or stays silent.
        if(soundPlayer!=null&&soundPlayer.isPlaying())
            playMusic(soundWasOn);
	}

    public static Sprite getSprite(int slot)
	{
		return createSprite(slot);
	}

	/**
	 * Value 1 replays the player's current track; values 2 and 3 suspend the same way the platform
	 * suspend callback does.
	 */
	public final void onValueChanged(int selIdx)
	{
		if(selIdx == 1)
		{
			soundPlayer.playNote(soundPlayer.getState(), -1, true);
			return;
		}
		if(selIdx == 2)
		{
			onSuspend();
			return;
		}
		if(selIdx == 3)
			onSuspend();
	}

	public final void onHide()
	{
	}

	/**
	 * Remembers whether music was playing, silences it and switches
	 * to the interrupt state unless the application is still starting.
	 */
	public final void onSuspend()
	{
		if(soundPlayer!=null && soundPlayer.isPlaying())
		{
			// playMusic(false) passes -1 as the track, so a state other than -1 means a track was
			// audible when the suspend came.
			soundWasOn = soundPlayer.getState() != -1;
			playMusic(false);
		}
		// The interrupt state is entered only outside init (11) and start (12), and only when the
		// app is not interrupted already.
		if(getOtherState() != 2 && getCurrentState() != 11 && getCurrentState() != 12)
			pushState(2);
	}

	/** Returns a human-readable state name for debug logging. */
	public final String getStateName(int state)
	{
		switch(state)
		{
		case 0:
			return "STATE_LOADING";
		case 1:
			return "APPLICATION RUN";
		case 2:
			return "APPLICATION INTERRUPT";
		case 3:
			return "APPLICATION LANDSCAPE";
		case 4:
			return "APPLICATION DEBUG";
		case 11:
			return "STATE_INIT";
		case 12:
			return "STATE_START";
		case 13:
			return "STATE LANGUAGE";
		case 14:
			return "STATE_QUESTION";
		case 15:
			return "STATE_LOGO";
		case 16:
			return "STATE_SPLASH";
		case 17:
			return "STATE_MENU";
		case 18:
			return "STATE_GAME";
		}
		return String.valueOf(state);
	}

	public final void onSoundToggle(boolean soundOn)
	{
		// Called once during setup with the name entry screen's flag; when true, screen 203 (whose
		// children are tier groups 51 and 52) joins main group 31 at position 3.
		if(soundOn)
			insertMember(32, 203, 1);
	}

	public final void onBack()
	{
		// The back callback ends the application rather than stepping back through the menus.
		requestExit();
	}

	/** Returns the display text for the given menu text ID. */
	protected final String getItemName(int messageId)
    {
        // Several ids share one text: 36 and 39 both give texts[47], 37 and 40 give texts[48], 31
        // and 65 give texts[0]. The pairs 205/212 through 208/215 map to texts[10] to texts[13],
        // because groups 51 and 52 offer the same four options.
        switch(messageId)
        {
        case 31:
            return texts[0];
        case 32:
            return texts[1];
        case 33:
            return texts[2];
        case 34:
            return texts[20];
        case 35:
            return texts[21];
        case 36:
            return texts[47];
        case 37:
            return texts[48];
        case 38:
            return texts[32];
        case 39:
            return texts[47];
        case 40:
            return texts[48];
        case 44:
            return texts[3];
        case 45:
            return texts[5];
        case 46:
            return texts[14];
        case 47:
            return texts[19];
        case 48:
            // Builds a "label: value" row, using texts[16] while the player reports playing and
            // texts[17] otherwise; id 64 in the pause menu builds the same row.
            return (new StringBuffer()).append(texts[15]).append(": ").append(soundPlayer.isPlaying() ? texts[16] : texts[17]).toString();
        case 51:
            return texts[8];
        case 52:
            return texts[9];
        case 61:
            return texts[22];
        case 62:
            return texts[23];
        case 63:
            return texts[24];
        case 64:
            return (new StringBuffer()).append(texts[15]).append(": ").append(soundPlayer.isPlaying() ? texts[16] : texts[17]).toString();
        case 65:
            return texts[0];
        case 201:
            return texts[4];
        case 202:
            return texts[6];
        case 203:
            return texts[7];
        case 205:
        case 212:
            return texts[10];
        case 206:
        case 213:
            return texts[11];
        case 207:
        case 214:
            return texts[12];
        case 208:
        case 215:
            return texts[13];
        case 209:
            // The row shows the current backward-capture setting, so it is rebuilt after each
            // toggle.
            return (new StringBuffer()).append(texts[18]).append(": ").append(GameController.isBackwardCaptureOn() ? texts[16] : texts[17]).toString();
        case 210:
            return texts[26];
        case 211:
            return texts[75];
        case 216:
            return texts[79];
        }
        // Ids with no text give null, which the overlay caption and menu titles receive as they
        // are.
        return null;
    }

    /**
     * Fills the shared menu panel for a screen id and shows it, either as a full menu panel or as
     * a popup. Some ids also set tiers or open the purchase prompt in the game view.
     */
    private void showScreen(int messageId)
    {
        switch(messageId)
        {
        case 31:
        case 32:
        case 44:
        case 61:
        case 203:
            // List screens take their rows from the names of their group members and their title
            // from getItemName of the screen itself.
            menu.setLines(getItemNames(messageId), "", font, null, 65);
            uiManager.getMenuPanel().show(menu, getItemName(messageId));
            return;
        case 33:
            {
                // The standings popup is filled with rows built from the roster by
                // StandingsBuilder.
                WidgetRow[] rows = StandingsBuilder.buildStandings(font, menu);
                menu.setItems(rows, 3);
                uiManager.getMenuPanel().getPopup().show(menu, getItemName(messageId));
                Menu.applySelection(menu);
                return;
            }
        case 34:
            menu.setMessage(texts[30], "", font, null, 20);
            uiManager.getMenuPanel().getPopup().show(menu, getItemName(messageId));
            Menu.applySelection(menu);
            return;
        case 35:
            // The about text gets its version tag filled here as well as in onTextLoaded.
            menu.setMessage(replace(texts[31], "[Ver]", "1.0.0"), "", font, null, 68);
            uiManager.getMenuPanel().getPopup().show(menu, getItemName(messageId));
            Menu.applySelection(menu);
            return;
        case 36:
            menu.setLines(new String[] {texts[47]}, "", font, null, 68);
            uiManager.getMenuPanel().show(menu, getItemName(messageId));
            return;
        case 37:
            menu.setLines(new String[] {texts[49]}, "", font, null, 68);
            uiManager.getMenuPanel().show(menu, getItemName(messageId));
            return;
        case 38:
            menu.setLines(new String[] {texts[48]}, "", font, null, 68);
            uiManager.getMenuPanel().show(menu, getItemName(messageId));
            return;
        case 39:
        case 40:
            return;
        case 41:
        case 42:
            return;
        case 46:
            menu.setMessage(texts[32], "", font, null, 17);
            uiManager.getMenuPanel().show(menu, getItemName(messageId));
            return;
        case 47:
            {
                // The language list uses the registered languages' names; select on screen 47 maps
                // the chosen name back to an index.
                String[] lines = getLanguageNames();
                menu.setLines(lines, "", font, null, 65);
                uiManager.getMenuPanel().show(menu, getItemName(messageId));
                if(getCurrentState() == 12)
                    return;
                break;
            }
        case 51:
            // Tier 51 stores 4 and tier 52 stores 5, so a later free-option start,
            // requestTransition(18, 71, selectedTier), opens game panel 1 or 2 respectively.
            selectedTier = 4;
            refreshCounter();
            return;
        case 52:
            selectedTier = 5;
            refreshCounter();
            return;
        case 206:
        case 207:
        case 208:
        case 213:
        case 214:
        case 215:
            {
                // For the paid options, texts[76] gets X1 replaced by the option name and [Cost]
                // by the wrapper's price, a space and its currency. The HUD style is chosen per
                // option (1, 2 or 3) and the message appears in the game view, which paintScene
                // then draws instead of the menu.
                costPending = true;
                String cost = replace(replace(texts[76], "X1", getItemName(messageId)), "[Cost]", getWrapper(IManager.APP1_NAME).getPrice() + " " + getWrapper(IManager.APP1_NAME).getCurrency());
                switch(messageId)
                {
                case 206:
                case 213:
                    HudLayout.getInstance().setStyle(1);
                    break;

                case 207:
                case 214:
                    HudLayout.getInstance().setStyle(2);
                    break;

                case 208:
                case 215:
                    HudLayout.getInstance().setStyle(3);
                    break;
                }
                GameScreen gv = gameScreen.getView();
                gv.reset();
                gv.showMessage(cost);
                return;
            }
        case 210:
            {
                // The ranking offer shows the roster's evaluated strength in place of X1, along
                // with the same price text as the purchases.
                int strength = StandingsBuilder.getRoster().evaluate();
                String description = replace(replace(texts[27], "X1", Integer.toString(strength)), "[Cost]", getWrapper(IManager.APP1_NAME).getPrice() + " " + getWrapper(IManager.APP1_NAME).getCurrency());
                menu.setMessage(description, "", font, null, 65);
                uiManager.getMenuPanel().getPopup().show(menu, getItemName(messageId));
                Menu.applySelection(menu);
                return;
            }
        case 216:
            {
                String msg;
                GameController controller = gameScreen.getView().getBoard().getController();
                // The turn-change message names the current player in single-player mode and uses
                // "Player" plus the controller's index otherwise.
                if(controller.isSinglePlayer())
                    msg = replace(texts[80], "[X]", StandingsBuilder.currentPlayerName());
                else
                    msg = replace(texts[80], "[X]", "Player " + controller.getCurrentIndex());
                menu.setMessage(msg, "", font, null, 65);
                uiManager.getMenuPanel().getPopup().show(menu, getItemName(messageId));
                Menu.applySelection(menu);
                return;
            }
        case 217:
            {
                String msg = "";
                menu.setMessage(msg, "", font, null, 20);
                uiManager.getMenuPanel().getPopup().show(menu, texts[35]);
                Menu.applySelection(menu);
                break;
            }
        default:
            break;
        }
    }

	/** Shows the menu rows in the tier selection panel. */
	private void refreshCounter()
	{
		// Rows come from the menu controller, so the tier screens list whatever options the
		// controller currently holds.
		menu.setItems(uiManager.getMenuPanel().getController().getRows(), 2);
		uiManager.getMenuPanel().show(menu, texts[86]);
	}

	/**
	 * Calls advanceState six times for a total of 10, matching the calls that state 12's leave
	 * action makes inline when no defaults are written.
	 */
	private static void initStateSequence()
	{
		advanceState(1);
        advanceState(1);
		advanceState(2);
        advanceState(2);
		advanceState(2);
        advanceState(2);
	}

	/** Writes default values to all save records. */
	private void loadSavedState()
    {
        // Depends on gameScreen already existing because of the setStage calls, so it runs only
        // after state 12's leave action has built it. Records 7 to 14 are written directly: 7 gets
        // an empty string, 8 to 11 get 1 and 12 to 14 get 0. Record 13 is the games-played
        // counter, but the cached gamesPlayed field is left as it is.
        storeLanguage();
        gameScreen.setStage(1);
        advanceState(1);
        gameScreen.setStage(2);
        advanceState(1);
        gameScreen.setStage(3);
        advanceState(2);
        gameScreen.setStage(4);
        advanceState(2);
        gameScreen.setStage(5);
        advanceState(2);
        gameScreen.setStage(6);
        advanceState(2);
        recordStore.setEntry("", 7);
        advanceState(2);
        recordStore.setValue(1, 8);
        advanceState(2);
        recordStore.setValue(1, 9);
        advanceState(2);
        recordStore.setValue(1, 10);
        advanceState(2);
        recordStore.setValue(1, 11);
        advanceState(2);
        recordStore.setValue(0, 12);
        advanceState(2);
        recordStore.setValue(0, 13);
        advanceState(2);
        recordStore.setValue(0, 14);
        advanceState(2);
    }

	private void storeLanguage()
	{
		// Record 0 holds language; the constructor reads it back when the store is not ready.
		recordStore.setValue(language, 0);
		advanceState(1);
	}

	/** Interpolates the [Ver] tag in the about text with {@code appVersion}. */
	public final void onTextLoaded()
	{
		texts[46] = replace(texts[46], "[Ver]", appVersion);
	}

	/**
	 * Pointer input dispatcher.
	 * <p>DOWN: sets the suppress flag and handles the tap.
	 * <p>UP: a second tap within 500 ms on the same menu row becomes a
	 *   double tap; otherwise processes as a normal tap.
	 * <p>DRAG: forwards to the active panel in the current game state.
	 */
	public final void onPointer(int x, int y, int type)
    {
        // The event types are 0 for press, 1 for release and 2 for drag.
        switch(type)
        {
        case 0:
            // Setting the flag before the call makes handleTouch return at once, so a press only
            // arms the touch; the tap is acted on at release.
            ignoringInput = true;
            handleTouch(x, y);
            return;

        case 1:
            {
                ignoringInput = false;
                long now = System.currentTimeMillis();
                // The menu exists only once the start state has been left.
                int curId = menu != null ? menu.getSelectedIndex() : -1;
                // A second release within 500 ms, inside the menu rows and on the same selected
                // row, becomes tapCount 2. For example, releases at 1000 ms and 1300 ms on row 3
                // give a double tap, and a third quick tap counts as 1 again because the handler
                // resets the count to 0.
                if(menu != null && now - lastTapTime < 500L && isTouchOnMenu(menu, x, y) && lastTapId == curId && tapCount == 1)
                    tapCount = 2;
                else
                    tapCount = 1;
                lastTapTime = now;
                lastTapId = curId;
                handleTouch(x, y);
                return;
            }

        case 2:
            // Drags scroll the panel that is showing in the current state; only game screens 72 to
            // 74 and the states listed here react.
            switch(getCurrentState())
            {
            case 13:
                menu.handlePointerDragged(x, y);
                return;
            case 14:
                menu.handlePointerDragged(x, y);
                return;
            case 17:
                // In the menu state outside screens 33 to 35, a visible purchase prompt takes the
                // drag; otherwise only drags inside the rows scroll, and on tier screens the
                // overlay caption follows the newly highlighted option.
                if(getCurrentSubState() != 33 && getCurrentSubState() != 34 && getCurrentSubState() != 35)
                {
                    if(costPending)
                    {
                        HudLayout.getInstance().getMessagePanel().handlePointerDragged(x, y);
                        return;
                    }
                    if(isTouchOnMenu(menu, x, y))
                    {
                        menu.handlePointerDragged(x, y);
                        if(getCurrentSubState() == 51 || getCurrentSubState() == 52)
                        {
                            int action = getGroupMember(getCurrentSubState(), menu.getSelectedIndex());
                            uiManager.getOverlay().setCaption(getItemName(action));
                            return;
                        }
                    }
                    return;
                }
                menu.handlePointerDragged(x, y);
                return;
            case 18:
                if(getCurrentSubState() != 72 && getCurrentSubState() != 74 && getCurrentSubState() != 73)
                {
                    // During play, only screen 71's message panel scrolls; the board itself gets
                    // no drags.
                    if(getCurrentSubState() == 71)
                        HudLayout.getInstance().getMessagePanel().handlePointerDragged(x, y);
                    return;
                }
                menu.handlePointerDragged(x, y);
                return;
            default:
                return;
            }

        default:
            break;
        }
    }

	/** Returns {@code true} if the touched coordinate falls in the bottom-left corner button. */
	private static boolean isInLeftButton(int x, int y)
	{
		// Covers x from 0 up to the sprite width plus 10, and y from just above height minus the
		// sprite height minus 10 down to height. A 20x20 sprite on a 320-high screen accepts x 0
		// to 29 and y 291 to 320.
		if(x >= 0 && x < sprite.getWidth() + edgeMargin && y <= height && y > height - sprite.getHeight() - edgeMargin)
			return true;
		return false;
	}

	/** Returns {@code true} if the touched coordinate falls in the bottom-right corner button. */
	private static boolean isInRightButton(int x, int y)
	{
		// Mirrors the left button: x from just above width minus the sprite width minus 10 up to
		// width. On a 240-wide screen with a 20-wide sprite, that is x 211 to 240.
		if(x > width - sprite.getWidth() - edgeMargin && x <= width && y <= height && y > height - sprite.getHeight() - edgeMargin)
			return true;
		return false;
	}

	/** Returns {@code true} if the touch lies within the panel's row extents. */
	private boolean isTouchOnMenu(ScrollPanel panel, int x, int y)
    {
        // The vertical range runs from the first row's y to the last row's y plus the cursor
        // height, so a tap on the last row's lower half still counts.
        int length = panel.getItems().length;
        Menu activeMenu = uiManager.getMenuPanel().getController();
        int firstY = activeMenu.rowY(panel.getItem(0));
        int lastY = activeMenu.rowY(panel.getItem(length - 1)) + activeMenu.getCursorHeight();
        if(x >= panel.getOriginX() && x <= panel.getOriginX() + panel.getWidth() && y >= firstY && y <= lastY)
            return true;
        return false;
    }

	/**
	 * Maps a tap to a key action based on the current state and screen:
	 * the left corner acts as the select key, the right corner as the
	 * back key, other taps go to the active panel.
	 */
	private void handleTouch(int x, int y)
    {
        // True only during the press half of a tap; see onPointer.
        if(ignoringInput)
            return;
        // Overlay states such as interrupt (2) are checked before the current state, so while they
        // are up, taps go only to them.
        switch(getOtherState())
        {
        case 2:
            // The interrupt screen answers only its bottom-left button, which resumes through
            // onKey.
            if(isInLeftButton(x, y))
                onKey(89, 0);
            return;

        case 22:
            if(isInLeftButton(x, y))
            {
                onKey(89, 0);
                return;
            }
            ((ScrollPanel) (null)).handlePointerPressed(x, y);
            return;
        }
        switch(getCurrentState())
        {
        case 13:
            if(isInLeftButton(x, y))
            {
                onKey(89, 0);
                return;
            }
            menu.handlePointerPressed(x, y);
            return;

        case 14:
            if(isInLeftButton(x, y))
            {
                onKey(89, 0);
                return;
            }
            if(isInRightButton(x, y))
            {
                onKey(90, 0);
                return;
            }
            break;

        // Any tap on the splash acts as select and opens the main menu.
        case 16:
            onKey(89, 0);
            return;

        case 17:
            if(isInLeftButton(x, y))
                onKey(89, 0);
            else
                if(isInRightButton(x, y))
                {
                    onKey(90, 0);
                } else
                {
                    // Taps outside the corners reach the menu only inside its rows; on tier
                    // screens, the caption is updated as it is for key navigation.
                    if(isTouchOnMenu(menu, x, y))
                    {
                        menu.handlePointerPressed(x, y);
                        if(getCurrentSubState() == 51 || getCurrentSubState() == 52)
                        {
                            int action1 = getGroupMember(getCurrentSubState(), menu.getSelectedIndex());
                            uiManager.getOverlay().setCaption(getItemName(action1));
                        }
                    }
                }
            // Checked after the tap is applied, so the row under a double tap is selected first
            // and then confirmed with select.
            if(tapCount == 2)
            {
                tapCount = 0;
                onKey(89, 0);
                return;
            }
            break;

        case 18:
            switch(getCurrentSubState())
            {
            case 71:
                if(isInLeftButton(x, y))
                {
                    onKey(89, 0);
                    return;
                }
                gameScreen.handlePointer(x, y);
                return;

            case 72:
                if(isInLeftButton(x, y))
                    onKey(89, 0);
                else
                    if(isTouchOnMenu(menu, x, y))
                        menu.handlePointerPressed(x, y);
                if(tapCount == 2)
                {
                    tapCount = 0;
                    onKey(89, 0);
                    return;
                }
                return;

            case 73:
            case 74:
                if(isInLeftButton(x, y))
                {
                    onKey(89, 0);
                    return;
                }
                if(isInRightButton(x, y))
                    onKey(90, 0);
                return;

            default:
                return;
            }

        case 21:
            if(isInLeftButton(x, y))
            {
                onKey(89, 0);
                return;
            }
            ((ScrollPanel) (null)).handlePointerPressed(x, y);
            return;
        }
        return;
    }

	/** Stores the answer to the sound question and starts the logo. */
	private void answerSoundQuestion(boolean soundOn)
	{
		// The answer travels as the screen id, 1 for yes and 2 for no; screen 81's leave action
		// turns looping on only for screen id 1.
		if(soundOn)
		{
            requestTransition(15, 91, 1, true);
            return;
		}
        requestTransition(15, 91, 2, true);
	}

	public final void onKey(int keyCode, int eventType)
	{
		// No key reaches any state while an SMS result is awaited.
		if(highscoreSmsPending || rankSmsPending)
			return;
		switch(getOtherState())
		{
		// During an interrupt, only a select press pops back to the interrupted state.
		case 2:
			if(eventType != 0)
				return;
			switch(keyCode)
			{
			case 89:
				popState();
				break;
			}
			return;

		default:
			switch(getCurrentState())
			{
			case 11:
                // Init waits for key 91 or 53; update also leaves init on its own once the screen
                // is portrait.
                if(keyCode != 91 && keyCode != 53)
                    return;
                requestTransition(12, -1, 1, false);
                return;

			// On the language list, navigation keys move the cursor and any of the three select
			// keys goes on to the sound question.
			case 13:
				if(eventType == 1)
					return;
				switch(keyCode)
				{
				case 50:
				case 56:
				case 85:
				case 87:
					menu.handleKey(keyCode);
					return;
				case 53:
				case 89:
				case 91:
					requestTransition(14, 81, 1, true);
					break;
				}
				return;

			case 14:
				if(eventType != 0)
					return;
				switch(getCurrentSubState())
				{
				case 81:
					switch(keyCode)
					{
					case 53:
					case 89:
					case 91:
						answerSoundQuestion(true);
						return;
					case 90:
						answerSoundQuestion(false);
						break;
					}
					return;

				// Screen 82 opens options group 44 either way; screen id 1 (select) also makes
				// 82's leave action write the default records.
				case 82:
					switch(keyCode)
					{
					case 89:
						requestTransition(17, 44, 1, false);
						return;
					case 90:
						requestTransition(17, 44, 2, false);
						break;
					}
					return;

				// Select on screen 83 enters state 19, whose enter action hands control to the
				// manager with no target; back returns to the main menu.
				case 83:
					switch(keyCode)
					{
					case 89:
						requestTransition(19, -1, 1, false);
						return;
					case 90:
						requestTransition(17, 31, 2, false);
						return;
					default:
						return;
					}
				}
				return;

			case 16:
				// On the splash, a press of any key other than 10 breaks out to the transition at
				// the end of this method, which opens main menu 31.
				if(eventType == 0 && keyCode != 10)
					break;
				return;

			case 17:
				{
					if(eventType == 1)
						return;
					// On screen 35, the level code input consumes the keys it recognises before
					// menu handling sees them.
					if(getCurrentSubState() == 35 && eventType == 0 && levelCodeInput.handleKey(keyCode))
						return;
					ItemSlots itemSlots = gameScreen.getView().getSlots();
					switch(keyCode)
					{
					case 50:
					case 56:
					case 85:
					case 87:
						{
							// A visible purchase prompt scrolls along with the menu; on tier
							// screens, the overlay caption is then set to the highlighted option's
							// name.
							menu.handleKey(keyCode);
							if(costPending)
								HudLayout.getInstance().getMessagePanel().handleKey(keyCode);
							if(getCurrentSubState() != 51 && getCurrentSubState() != 52)
								break;
							int action = getGroupMember(getCurrentSubState(), menu.getSelectedIndex());
							switch(action)
							{
							case 205:
							case 212:
								uiManager.getOverlay().setCaption(getItemName(action));
								return;

							case 206:
							case 213:
								uiManager.getOverlay().setCaption(getItemName(action));
								return;

							case 207:
							case 214:
								uiManager.getOverlay().setCaption(getItemName(action));
								return;

							case 208:
							case 215:
								uiManager.getOverlay().setCaption(getItemName(action));
								break;
							}
							return;
						}

					case 53:
					case 89:
					case 91:
						{
							if(eventType != 0)
								return;
							// While the slots are paused, select only backs out to the parent
							// group and closes any purchase prompt. getMemberGroup gives -1 at the
							// top level, where nothing happens.
							if(itemSlots.isPaused())
							{
								int slot = getMemberGroup(getCurrentSubState());
								if(slot != -1)
								{
									requestTransition(17, slot, 2, false);
									costPending = false;
									HudLayout.getInstance().unloadAll();
									gameScreen.getView().closeDialog();
									return;
								}
								break;
							}
							// action is the group member under the cursor, or -1 on screens with
							// no group, which fall through to the per-screen handling below.
							int action = getGroupMember(getCurrentSubState(), menu.getSelectedIndex());
							if(action != -1)
							{
								switch(action)
								{
								case 43:
									requestTransition(18, 71, 3, true);
									return;

								case 45:
									requestTransition(14, 83, 1, false);
									return;

								case 48:
									setSound(!soundPlayer.isPlaying(), menu.getSelectedIndex());
									return;

								case 201:
									// Music is stopped, or the manager is told audio is off,
									// before switching, and the flag makes state 17's leave action
									// reset the HUD.
									switchingApp = true;
									if(soundPlayer.isPlaying())
										playMusic(false);
									else
										getManager().invokeAudioChange(false);
									getManager().switchApp(IManager.APP1_NAME, true);
									return;

								case 202:
									nameEntryScreen.toggleForm(true);
									return;

								case 203:
									// A pending item sends the player straight to a randomly
									// picked pending slot's screen instead of the tier list.
									if(itemSlots.hasPending())
									{
										requestTransition(17, itemSlots.pickRandomSlot(), 1, false);
										return;
									}
									requestTransition(17, action, 1, false);
									return;

								case 205:
								case 212:
									// The free option resets the counter and starts play with
									// selectedTier as the screen id (4 or 5), which picks the game
									// panel.
									itemSlots.setCounter(0);
									requestTransition(18, 71, selectedTier, true);
									return;

								case 206:
								case 213:
									// When isSlotEnabled reports true for the option's slot, the
									// option's own screen (the purchase prompt) opens; otherwise
									// play starts right away.
									itemSlots.setCounter(1);
									if(itemSlots.isSlotEnabled(1))
									{
										requestTransition(17, action, 1, false);
										return;
									}
									requestTransition(18, 71, selectedTier, true);
									return;

								case 207:
								case 214:
									itemSlots.setCounter(2);
									if(itemSlots.isSlotEnabled(2))
									{
										requestTransition(17, action, 1, false);
										return;
									}
									requestTransition(18, 71, selectedTier, true);
									return;

								case 208:
								case 215:
									itemSlots.setCounter(3);
									if(itemSlots.isSlotEnabled(3))
									{
										requestTransition(17, action, 1, false);
										return;
									}
									requestTransition(18, 71, selectedTier, true);
									return;

								case 209:
									GameController.toggleBackwardCapture();
									menu.setItemValue(menu.getSelectedIndex(), getItemName(209));
									return;

								default:
									requestTransition(17, action, 1, false);
									return;
								}
							}
							switch(getCurrentSubState())
							{
							case 41:
								// Screens 41 and 42 start a game when nothing is selected.
								if(menu.getSelectedIndex() < 0)
								{
									requestTransition(18, 71, 3, true);
									return;
								}
								break;

							case 42:
								if(menu.getSelectedIndex() < 0)
								{
									requestTransition(18, 71, 3, true);
									return;
								}
								break;

							case 46:
								{
									// Backing out of screen 46 also clears the nickname and turns
									// backward capture off.
									GameController.disableBackwardCapture();
									nameEntryScreen.clearNickname();
									int slot = getMemberGroup(getCurrentSubState());
									if(slot != -1)
									{
										requestTransition(17, slot, 2, false);
										return;
									}
									break;
								}

							case 47:
								{
									// The chosen name is mapped to an index, and fonts for that
									// language are loaded before the manager is notified.
									// Registers 0 and 1 are reloaded and the options menu is shown
									// again.
									int langIndex = getLanguageIndex(menu.getSelectedText());
									GameScreen2.loadFontsForLanguage(getLanguageCode(langIndex));
									getManager().invokeLanguageChange(langIndex);
									loadRegister(0);
									loadRegister(1);
									requestTransition(17, 44, 2, false);
									return;
								}

							// Select on a purchase screen sends the SMS for slot 1, 2 or 3;
							// sendSmsCode ignores the request while paused or while a purchase is
							// already pending.
							case 206:
							case 213:
								sendSmsCode(1);
								return;

							case 207:
							case 214:
								sendSmsCode(2);
								return;

							case 208:
							case 215:
								sendSmsCode(3);
								break;
							}
							return;
						}

					case 90:
					case 95:
						// With pending items, back clears them and returns to screen 203;
						// otherwise it closes any purchase prompt and goes to the parent group.
						// Screen id 2 makes the leaving screen record its own row as the next
						// selection.
						if(eventType == 0 && !itemSlots.isPaused())
						{
							if(itemSlots.hasPending())
							{
								itemSlots.clearPending();
								requestTransition(17, 203, 1, false);
								costPending = false;
								HudLayout.getInstance().unloadAll();
								gameScreen.getView().closeDialog();
								return;
							}
							int slot = getMemberGroup(getCurrentSubState());
							if(costPending)
							{
								costPending = false;
								HudLayout.getInstance().unloadAll();
								gameScreen.getView().closeDialog();
							}
							if(slot != -1)
								requestTransition(17, slot, 2, false);
							break;
						}
						return;
					}
					return;
				}

			case 18:
				switch(getCurrentSubState())
				{
				case 71:
					// A select press during play opens the pause menu; every other key goes to the
					// game.
					if(keyCode == 89 && eventType == 0)
					{
						requestTransition(18, 72, 1, true);
						return;
					}
					gameScreen.handleEvent(keyCode, eventType);
					return;

				case 72:
					if(eventType == 1)
						return;
					switch(keyCode)
					{
					case 53:
					case 89:
					case 91:
						if(eventType != 0)
							return;
						// Pause group 61 is {62, 63, 64, 65}: 62 returns to play with screen 1
						// (unpause), 63 with screen 3 (reset and resume), 64 toggles sound and 65
						// returns to the main menu.
						switch(getGroupMember(61, menu.getSelectedIndex()))
						{
						case 62:
							requestTransition(18, 71, 1, true);
							return;

						case 63:
							requestTransition(18, 71, 3, true);
							return;

						case 64:
							setSound(!soundPlayer.isPlaying(), menu.getSelectedIndex());
							return;

						case 65:
							requestTransition(17, 31, 1, true);
							return;

						default:
							return;
						}

					case 85:
					case 87:
						menu.handleKey(keyCode);
						return;
					}
					return;

				case 73:
					if(eventType != 0)
						return;
					switch(keyCode)
					{
					case 50:
					case 56:
					case 85:
					case 87:
						menu.handleKey(keyCode);
						break;

					case 89:
						{
							MovePool movePool = StandingsBuilder.getRoster();
							// An inactive roster starts the ranking SMS; an active one lets select
							// resume play. Because the SMS result arrives later, the same press
							// does not also resume.
							if(!movePool.isActive() && !rankSmsPending)
							{
								rankSmsPending = true;
								uiManager.getOverlay().setHidden(true);
								showStatus(texts[83]);
								sendHighscoreSms(movePool.getStats());
							}
							if(StandingsBuilder.getRoster().isActive())
							{
								requestTransition(18, 71, 1, true);
								HudLayout.getInstance().reset();
								HudLayout.getInstance().loadTheme(font, gameScreen.getView().getSlots().getSelected());
								gameScreen.getView().resumePlay();
								return;
							}
							break;
						}

					// Back leaves the ranking screen only while the roster is inactive.
					case 90:
						if(!StandingsBuilder.getRoster().isActive())
						{
							requestTransition(18, 71, 1, true);
							HudLayout.getInstance().reset();
							HudLayout.getInstance().loadTheme(font, gameScreen.getView().getSlots().getSelected());
							gameScreen.getView().resumePlay();
							return;
						}
						break;
					}
					return;

				case 74:
					if(eventType == 1)
						return;
					switch(keyCode)
					{
					case 89:
						// In single-player mode the turn screen leads to the ranking screen, and
						// pendingReturn keeps 74's leave action from advancing to the next player.
						if(gameScreen.getView().getBoard().getController().isSinglePlayer())
						{
							pendingReturn = true;
							requestTransition(18, 73, 1, false);
							return;
						}
						requestTransition(18, 71, 1, true);
						gameScreen.getView().resumePlay();
						return;

					case 90:
						requestTransition(18, 71, 1, true);
						return;

					default:
						return;
					}
				}
				return;

			case 21:
				if(eventType != 0)
					return;
				switch(keyCode)
				{
				case 50:
				case 56:
				case 85:
				case 87:
					((ScrollPanel) (null)).handleKey(keyCode);
					return;
				// Select on state 21 returns to the main menu.
				case 89:
					requestTransition(17, 31, 1, true);
					return;
				default:
					return;
				}

			default:
				return;
			}
			// Reached only from the splash branch above.
			requestTransition(17, 31, 1, true);
			return;
		}
	}

	private void sendHighscoreSms(Hashtable hashtable)
	{
		// Both the purchase and the ranking SMS use the APP1 wrapper for the message text and
		// number, and send through the manager with the APP2 name.
		IWrapper iwrapper = getWrapper(IManager.APP1_NAME);
		getManager().sendSms(iwrapper.getHighscoreSmsText(hashtable), iwrapper.getSmsNumber(), IManager.APP2_NAME);
	}

	/** Sends the purchase SMS for the given slot. */
	private void sendSmsCode(int slot)
    {
        if(!gameScreen.getView().getSlots().isPaused() && !highscoreSmsPending)
        {
            pendingSlot = slot;
            highscoreSmsPending = true;
            uiManager.getOverlay().setHidden(true);
            showGameMessage(texts[83]);
            Hashtable ht = new Hashtable();
            // The stored pendingSlot stays zero-based while the "SK" value is one-based. For
            // example, slot 2 sends "3" and unlocks slot 2 on success.
            slot++;
            ht.put("SK", String.valueOf(slot));
            sendHighscoreSms(ht);
        }
    }

	/** Renders animated ticker dots while an SMS is being sent. */
    private synchronized void drawTicker()
    {
        if(highscoreSmsPending || rankSmsPending)
        {
            String line = texts[83] + "\n";
            // Dot count is frameCount % 30 + 1, so it cycles through 1..30. For example, frameCount
            // 47 gives 18 dots.
            for(int i = 0; i < (com.lannolor.agave.GameLogic.frameCount % 30L) + 1L; i++)
                line += ".";
            // A purchase ticker goes to the game view's message; a ranking ticker goes to the menu
            // status popup.
            if(highscoreSmsPending)
            {
                showGameMessage(line);
                return;
            }
            showStatus(line);
        }
    }

	private void showGameMessage(String msg)
	{
		gameScreen.getView().showMessage(msg);
	}

    private void showStatus(String statusText)
    {
        // Shown as a popup titled with the ranking item's name (id 210).
        menu.setMessage(statusText, "", font, null, 65);
        uiManager.getMenuPanel().getPopup().show(menu, getItemName(210));
        Menu.applySelection(menu);
    }

	/** Per-frame tick, dispatched by the current state. */
	protected final void update()
    {
        switch(getCurrentState())
        {
        case 11:
            // Init moves on by itself once the device is in portrait.
            if(isPortrait())
                requestTransition(12, -1, 1, false);
            break;

        case 12:
            // Both branches request the splash on the first tick in the start state.
            if(hasSaveData)
            {
                if(stage > 1) requestTransition(16, -1, 1, true);
                else requestTransition(16, -1, 1, true);
            }
            else
                requestTransition(16, -1, 1, true);
            break;

        case 15:
            // The logo holds for 2500 ms after screen 91 sets holdStartTime, then restarts the
            // clock for a 1000 ms wipe. holdProgress is elapsed milliseconds times 100 divided by
            // 1000; for example, 350 ms gives 35.
            if(holdStarted)
            {
                if(System.currentTimeMillis() - holdStartTime > 1000L)
                {
                    if(getCurrentSubState() == 91)
                        requestTransition(16, -1, 1, false);
                    break;
                }
                holdProgress = (int)((System.currentTimeMillis() - holdStartTime) * 100L) / 1000;
                break;
            }
            if(System.currentTimeMillis() - holdStartTime > 2500L)
            {
                holdStartTime = System.currentTimeMillis();
                holdStarted = true;
            }
            break;

        case 16:
            // blinkOn toggles on every fifth splash tick.
            frameCounter++;
            if(frameCounter >= 5)
            {
                frameCounter = 0;
                blinkOn = !blinkOn;
            }
            break;

        case 17:
            return;

        case 18:
            switch(getCurrentSubState())
            {
            // Only game screen 71 ticks the game; the pause, ranking and turn screens freeze it.
            case 71:
                gameScreen.tick();
                return;
            default:
                return;
            }
        default: break;
        }
    }

	/** Enter (phase 0) and leave (phase 1) actions of states and screens. */
	public final void onTransition(int actionId, int screenId, int phase)
	{
		switch(actionId)
		{
		// Action 1 unpauses on enter and pauses on leave.
		case 1:
			switch(phase)
			{
			case 0:
				setPaused(false);
				return;
			case 1:
				setPaused(true);
				break;
			}
			return;

		// Action 2, the interrupt, silences the player on enter and restarts the musicState track
		// on leave, but only while sound is on.
		case 2:
			switch(phase)
			{
			case 0:
				if(soundPlayer!=null && soundPlayer.isPlaying())
				{
					soundPlayer.playNote(-1, 0, false);
					return;
				}
				break;

			case 1:
				if(soundPlayer!=null && soundPlayer.isPlaying())
					soundPlayer.playNote(musicState, -1, false);
				break;
			}
			return;

		case 3:
			return;

		case 4:
			return;

        case 12:
            switch(phase)
            {
            case 0:
                try
                {
                    // Creates the player from both tracks and applies any audio change queued by
                    // onAudioChange. If the class is missing, the trace is printed and the player
                    // stays null.
                    soundPlayer = loader.createPlayer(musicFiles);
                    soundPlayer.setListener(this);
                    soundPlayer.setVolume(soundVolume);
                    if(pendingAudio)
                    {
                        soundPlayer.setLooping(audioEnabled);
                        pendingAudio = false;
                    }
                }
                catch(ClassNotFoundException classnotfoundexception)
                {
                    classnotfoundexception.printStackTrace();
                }
                dialog = new AnimatedLabel(width >> 1, height >> 1, texts[25], font, null);
                dialog.style = 3;
                enableExtendedKeys();
                return;

            case 1:
                {
                    // gameScreen must exist before loadSavedState, which calls its setStage; the
                    // rest of the UI is built in dependency order after it.
                    gameScreen = new GameLogic(recordStore);
                    advanceState(2);
                    if(hasSaveData) { loadSavedState(); initStateSequence(); }
                    else { advanceState(1); advanceState(1); advanceState(2); advanceState(2); advanceState(2); advanceState(2); }
                    // For example, a 240x320 screen gives cellWidth 20, cellHeight 32 and panelY
                    // 256.
                    cellWidth = width / 12;
                    cellHeight = height / 10;
                    panelY = (height << 2) / 5;
                    cellHeight = height / 10;
                    advanceState(2);
                    int remoteHeight = (height << 1) / 3;
                    int localHeight = height / 4;
                    bottomMenu = new ScrollPanel(width - 2 * cellWidth, panelY, 47);
                    bottomMenu.setTitleGap(10);
                    advanceState(2);
                    GameController.loadSettings(recordStore);
                    uiManager = new GameScreen2();
                    uiManager.createOverlay(font);
                    uiManager.pushMenuScreen(font);
                    uiManager.pushPauseScreen();
                    MovePool pool = new MovePool(recordStore);
                    StandingsBuilder.setRoster(pool);
                    ScrollPanel.highlightColor = -1;
                    // The shared menu panel, reused by every menu screen, status popup and pause
                    // screen.
                    menu = new GameLayer(this, width, height);
                    menu.setOrigin(0, 0);
                    menu.setTitleGap(0);
                    menu.loadScrollImages();
                    nameEntryScreen = new NameEntryScreen(this, recordStore, getWrapper(IManager.APP1_NAME), pool);
                    GameScreen gv = new GameScreen(font, recordStore, this);
                    gameScreen.setView(gv);
                    Layout.setMetrics(gv);
                    // The menu controller, the overlay and the name entry screen all share the
                    // game view's slot selector.
                    uiManager.getMenuPanel().getController().setModel(menu);
                    uiManager.getMenuPanel().getController().setSelector(gv.getSlots());
                    uiManager.getOverlay().setSelector(gv.getSlots());
                    nameEntryScreen.setSlots(gv.getSlots());
                    // Builds the menu tree: main 31 holds 32, 33, 44, 45 and 201, plus 203 when
                    // enabled. 32 holds 202; 203 holds tiers 51 and 52, each with four options; 44
                    // holds the options; 61 is the pause menu.
                    setGroup(31, new int[] {32, 33, 44, 45});
                    insertMember(31, 201, 3);
                    setGroup(32, new int[] {202});
                    onSoundToggle(nameEntryScreen.getMenuEntries());
                    setGroup(203, new int[] {51, 52});
                    setGroup(51, new int[] {212, 213, 214, 215});
                    setGroup(52, new int[] {205, 206, 207, 208});
                    setGroup(44, new int[] {46, 48, 209, 47, 34, 35});
                    setGroup(61, new int[] {62, 63, 64, 65});
                    GameScreen2.loadFontsForLanguage(getLanguageCode(getLanguage()));
                    break;
                }
            }
            return;

        case 13:
            switch(phase)
            {
            case 0:
                HudLayout.getInstance().initLayout(uiManager.getMenuPanel().getController(), font);
                // The language state shows the language list as its only content.
                showScreen(47);
                break;
            }
            return;

        case 14:
            switch(phase)
            {
            case 0:
                HudLayout.getInstance().initLayout(uiManager.getMenuPanel().getController(), font);
                // The question screen's text panel is placed at the menu's top y.
                textScreen = new CenteredLabel(Menu.getTopY(), font);
                break;
            }
            return;

        case 15:
            if(phase == 0) { advanceState(8); }
            return;

        case 16:
            switch(phase)
            {
            case 0:
                GameScreen2.loadFontsForLanguage(getLanguageCode(getLanguage()));
                // Picks up fonts for the current language, selects the menu track and starts it if
                // sound is on, then loads the splash art and builds the splash screen.
                advanceState(10);
                musicState = 0;
                if(soundPlayer.isPlaying())
                    soundPlayer.playNote(musicState, -1, false);
                advanceState(20);
                HudLayout.getInstance().loadSplash();
                splashScreen = new LoadingScreen(this, font, texts[90]);
                return;
            case 1:
                HudLayout.getInstance().unloadSplash();
                break;
            }
            return;

        case 17:
            switch(phase)
            {
            case 0:
                HudLayout.getInstance().initLayout(uiManager.getMenuPanel().getController(), font);
                return;

            case 1:
                // The HUD is reset only when leaving for an application switch; the flag is
                // cleared here.
                if(switchingApp)
                {
                    switchingApp = false;
                    HudLayout.getInstance().reset();
                }
                break;
            }
            return;

        case 18:
            switch(phase)
            {
            case 0:
                // Entering play switches to the game track and rebuilds the HUD theme for the
                // selected slot; leaving switches back to the menu track.
                advanceState(2);
                musicState = 1;
                if(soundPlayer.isPlaying())
                    soundPlayer.playNote(musicState, -1, false);
                HudLayout.getInstance().reset();
                HudLayout.getInstance().loadTheme(font, gameScreen.getView().getSlots().getSelected());
                return;

            case 1:
                musicState = 0;
                if(soundPlayer.isPlaying())
                    soundPlayer.playNote(musicState, -1, false);
                HudLayout.getInstance().unloadLayout();
                break;
            }
            return;

        case 19:
            switch(phase)
            {
            case 0:
                // Silences the player before handing control to the manager with no target
                // application.
                if(soundPlayer.isPlaying())
                    soundPlayer.playNote(-1, 0, false);
                getManager().switchApp(null, true);
                HudLayout.getInstance().reset();
                return;
            default:
                return;
            }

        case 21:
            return;

        case 22:
            return;

		// Shared enter and leave actions for menu screens. Header, footer, row and item layout is
		// chosen by screen kind, and the tier screens (51, 52) instead drive the overlay caption
		// and sprite.
		case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        case 44:
        case 46:
        case 47:
        case 51:
        case 52:
        case 203:
        case 206:
        case 207:
        case 208:
        case 213:
        case 214:
        case 215:
            {
                int mode = screenId;
                int select = actionId;
                switch(phase)
                {
                case 0:
                    // On enter, the screen is shown and the cursor is put at selectedIndex, which
                    // the previous screen's leave action set.
                    if(select != 51 && select != 52)
                    {
                        if(select == 33)
                            Menu.layoutHeader(menu);
                        else if(select != 35 && select != 34)
                        {
                            if(select == 46)
                                uiManager.getMenuPanel().getController().layoutRows(menu);
                            else if(select == 213 || select == 214 || select == 215 || select == 206 || select == 207 || select == 208)
                                uiManager.getMenuPanel().getController().updateItem(menu);
                        }
                        else
                            Menu.layoutHeader(menu);
                    }
                    else
                    {
                        uiManager.getOverlay().setCaption(getItemName(getGroupMember(select, selectedIndex)));
                        uiManager.getMenuPanel().getController().enableSprite();
                    }
                    showScreen(select);
                    menu.setSelectedIndex(selectedIndex);
                    return;

                case 1:
                    if(select != 51 && select != 52)
                    {
                        if(select == 33)
                            Menu.layoutFooter(menu);
                        else if(select != 35 && select != 34)
                        {
                            if(select == 46)
                                Menu.layoutFooter(menu);
                            else if(select != 213 && select != 214 && select != 215 && select != 206 && select != 207 && select != 208)
                            {
                                if(select == 32)
                                    savedPosition = menu.getSelectedIndex();
                                else if(select == 41 || select == 42)
                                    savedCount = menu.getSelectedIndex();
                            }
                            else
                                uiManager.getMenuPanel().getController().resetItem(menu);
                        }
                        else
                            Menu.layoutFooter(menu);
                    }
                    else
                        uiManager.getMenuPanel().getController().disableSprite();
                    // mode is the screen id of the transition: 2 (backing out) stores this
                    // screen's position among its parent's members so the parent's cursor returns
                    // to it; any other value starts the next screen at row 0.
                    if(mode == 2)
                    {
                        selectedIndex = getMemberIndex(select);
                        return;
                    }
                    selectedIndex = 0;
                    break;
                }
                return;
            }

        case 71:
            switch(phase)
            {
            case 0:
                // The screen id chooses how play starts: 1 resumes, 2 begins a new game at stage
                // 1, 3 resets and resumes, and 4 and 5 (the tier values) open game panels 1 and 2.
                switch(screenId)
                {
                case 1:
                    gameScreen.setPaused(false);
                    return;
                case 2:
                    savedCount++;
                    gameScreen.setStage(1);
                    advanceState(4);
                    gameScreen.reset();
                    advanceState(8);
                    return;
                case 3:
                    gameScreen.reset();
                    advanceState(8);
                    gameScreen.getView().resumePlay();
                    return;
                case 4:
                    gameScreen.getView().showPanel(1);
                    return;
                case 5:
                    gameScreen.getView().showPanel(2);
                    return;
                default:
                    return;
                }
            }
            return;

        case 72:
            switch(phase)
            {
            case 0:
                // markResume on enter and accumulatePause on leave bracket the time the pause menu
                // is up.
                StandingsBuilder.getRoster().getStopwatch().markResume();
                HudLayout.getInstance().releaseAll(false);
                HudLayout.getInstance().initLayout(uiManager.getMenuPanel().getController(), font);
                showScreen(61);
                gameScreen.setPaused(true);
                return;
            case 1:
                // Only the menu layout goes: the board's message panel keeps a text shown before the pause.
                HudLayout.getInstance().unloadLayout();
                HudLayout.getInstance().loadTheme(font, gameScreen.getView().getSlots().getSelected());
                StandingsBuilder.getRoster().getStopwatch().accumulatePause();
                break;
            }
            return;

        case 73:
            switch(phase)
            {
            case 0:
                // The view's stopwatch is stopped only if it is still running, and the roster
                // updates its stage on both enter and leave of the ranking screen.
                if(!gameScreen.getView().getStopwatch().isStopped())
                    gameScreen.getView().getStopwatch().stop();
                StandingsBuilder.getRoster().updateStage();
                HudLayout.getInstance().unloadLayout();
                HudLayout.getInstance().initLayout(uiManager.getMenuPanel().getController(), font);
                uiManager.getMenuPanel().getController().layoutRows(menu);
                uiManager.getOverlay().setPressed(true);
                showScreen(210);
                return;
            case 1:
                StandingsBuilder.getRoster().updateStage();
                Menu.layoutFooter(menu);
                uiManager.getOverlay().setPressed(false);
                break;
            }
            return;

        case 74:
            switch(phase)
            {
            case 0:
                // The same stopwatch bracketing as the pause menu. Leaving normally hands the turn
                // to the next player with a fresh HUD, unless it is leaving for the ranking
                // screen.
                StandingsBuilder.getRoster().getStopwatch().markResume();
                HudLayout.getInstance().unloadLayout();
                HudLayout.getInstance().initLayout(uiManager.getMenuPanel().getController(), font);
                uiManager.getMenuPanel().getController().layoutRows(menu);
                uiManager.getOverlay().setExtra(true);
                showScreen(216);
                return;
            case 1:
                Menu.layoutFooter(menu);
                uiManager.getOverlay().setExtra(false);
                if(!pendingReturn)
                {
                    HudLayout.getInstance().reset();
                    HudLayout.getInstance().loadTheme(font, gameScreen.getView().getSlots().getSelected());
                    gameScreen.getView().getBoard().getController().nextPlayer();
                }
                else
                {
                    pendingReturn = false;
                }
                StandingsBuilder.getRoster().getStopwatch().accumulatePause();
                break;
            }
            return;

        case 81:
            switch(phase)
            {
            case 0:
                // The sound question reuses the sound label texts[15] as its heading.
                uiManager.getMenuPanel().getPopup().setText("");
                textScreen.setHeading(texts[15]);
                textScreen.setText(texts[28]);
                return;

            case 1:
                // The looping flag follows the answer passed as screen id by answerSoundQuestion.
                if(screenId == 1)
                {
                    soundPlayer.setLooping(true);
                    return;
                }
                soundPlayer.setLooping(false);
                break;
            }
            return;

        case 82:
            switch(phase)
            {
            case 0:
                return;
            case 1:
                // The options cursor is placed on row 46; screen id 1 also writes the default
                // records and runs the stage sequence.
                selectedIndex = getMemberIndex(46);
                if(screenId == 1)
                {
                    loadSavedState();
                    initStateSequence();
                }
                break;
            }
            return;

        case 83:
            switch(phase)
            {
            case 0:
                uiManager.getMenuPanel().getController().layoutRows(menu);
                menu.setMessage(texts[34], "", font, null, 17);
                uiManager.getMenuPanel().show(menu, getItemName(45));
                Menu.applySelection(menu);
                return;
            case 1:
                Menu.layoutFooter(menu);
                // Returning from screen 83 puts the cursor back on item 45.
                selectedIndex = getMemberIndex(45);
                break;
            }
            return;

        case 91:
            switch(phase)
            {
            case 0:
                // Restarts the logo timing that update measures.
                holdStarted = false;
                holdStartTime = System.currentTimeMillis();
                holdProgress = 0;
                break;
            }
            return;

        default:
            break;
		}
	}

	/** Draws the current application state and screen. */
	public final void paintScene(Graphics g)
    {
        switch(getOtherState())
        {
        // The interrupt screen is white with black text, and the sprite drawn 1 px inside the
        // bottom-left corner marks the button that resumes. In MIDP setColor, -1 is white,
        // -16777216 is black and -65536 is red.
        case 2:
            g.setColor(-1);
            g.fillRect(0, 0, width, height);
            g.setColor(-16777216);
            drawWrappedText(g, texts[23], halfWidth, height / 3, 17, font);
            sprite.setFrame(0);
            sprite.setPosition(1, height - sprite.getHeight() - 1);
            sprite.paint(g);
            return;

        case 3:
            g.setColor(-1);
            // The landscape warning uses the landscape dimensions, with a red rectangle inset 25
            // px on each side.
            g.fillRect(0, 0, landscapeWidth, landscapeHeight);
            g.setColor(-65536);
            g.fillRect(25, 25, landscapeWidth - 50, landscapeHeight - 50);
            g.setColor(-16777216);
            drawWrappedText(g, texts[91], landscapeHalfWidth, landscapeHeight / 3, 17, font);
            return;

        case 22:
            g.setColor(-1);
            g.fillRect(0, 0, width, height);
            ((ScrollPanel) (null)).setOrigin(cellWidth, cellHeight);
            ((ScrollPanel) (null)).paint(g);
            sprite.setFrame(0);
            sprite.setPosition(0, height - sprite.getHeight());
            sprite.paint(g);
            return;

        default:
            switch(getCurrentState())
            {
			case 0:
                g.setColor(-16777216);
                g.fillRect(0, 0, width, height);
                g.setColor(-1);
                g.setFont(font);
                // Anchor 65 is HCENTER plus BASELINE, so the loading text is centred on the middle
                // of the screen.
                g.drawString(texts[25], com.lannolor.agave.GameLogic.width / 2, com.lannolor.agave.GameLogic.height / 2, 65);
                return;

            case 11:
            case 12:
            case 26:
                g.setColor(-1);
                g.fillRect(0, 0, width, height);
                return;

            case 13:
                uiManager.render(g, getCurrentState(), getCurrentSubState());
                menu.paint(g);
                return;

            case 14:
                switch(getCurrentSubState())
                {
                case 81:
                    uiManager.render(g, getCurrentState(), getCurrentSubState());
                    textScreen.render(g);
                    return;

                case 83:
                    uiManager.render(g, getCurrentState(), getCurrentSubState());
                    menu.paint(g);
                    break;
                }
                return;

            case 15:
                switch(getCurrentSubState())
                {
                case 91:
                    {
                        g.setColor(-1);
                        g.fillRect(0, 0, width, height);
                        // Draws 21 strips each step = height/20 apart, every one filled to
                        // step*progress/100 px. For example, height 320 and progress 50 give
                        // strips 16 px apart and 8 px tall.
                        int progress = holdProgress;
                        g.setColor(-1);
                        int step = height / 20;
                        for(int i = 0; i < 21; i++)
                            g.fillRect(0, i * step, width, step * progress / 100);
                        break;
                    }
                }
                return;

            case 16:
                splashScreen.paint(g);
                return;

            case 17:
                // While a purchase prompt is up, the game view and overlay are drawn instead of
                // the menu.
                if(costPending)
                {
                    gameScreen.getView().paint(g);
                    uiManager.getOverlay().paintOverlay(g, getCurrentSubState(), getCurrentSubState());
                    return;
                }
                // The menu state passes its sub-state for both render arguments. The SMS ticker is
                // drawn last so it sits above the menu.
                uiManager.render(g, getCurrentSubState(), getCurrentSubState());
                menu.updateScrollbar();
                menu.paint(g);
                uiManager.getMenuPanel().getController().paintSelection(g);
                drawTicker();
                return;

            case 18:
                switch(getCurrentSubState())
                {
                // Game screen 71 draws the overlay first and the board over it.
                case 71:
                    uiManager.getOverlay().paintOverlay(g, getCurrentState(), getCurrentSubState());
                    gameScreen.paint(g);
                    return;

                // Screens 72 and 73 reach the shared drawing after this switch, which also runs
                // the ticker; screen 74 draws its menu and returns.
                case 72:
                    uiManager.render(g, getCurrentState(), getCurrentSubState());
                    menu.paint(g);
                    break;

                case 73:
                    break;

                case 74:
                    uiManager.render(g, getCurrentState(), getCurrentSubState());
                    menu.paint(g);
                default:
                    return;
                }
                uiManager.render(g, getCurrentState(), getCurrentSubState());
                menu.paint(g);
                drawTicker();
                return;

            case 19:
                g.setColor(-1);
                g.fillRect(0, 0, width, height);
                break;

            case 21:
                g.setColor(-1);
                g.fillRect(0, 0, width, height);
                ((ScrollPanel) (null)).setOrigin(cellWidth, cellHeight);
                ((ScrollPanel) (null)).paint(g);
                sprite.setFrame(0);
                sprite.setPosition(0, height - sprite.getHeight());
                sprite.paint(g);
                return;
            }
            return;
        }
	}

	protected final void setPaused(boolean paused)
	{
		super.setPaused(paused);
		// The game object exists only after state 12 is left, so earlier pauses affect the base
		// class alone.
		if(gameScreen != null)
			gameScreen.setPaused(paused);
	}

	private void playMusic(boolean on)
	{
		if(on)
		{
			// Restarts the current track (musicState); switching off passes -1 as the track.
			soundPlayer.playNote(musicState, -1, false);
			return;
		}
        soundPlayer.playNote(-1, -1, false);
	}

	/** Switches sound on or off and updates the menu row showing it. */
	private void setSound(boolean on, int itemIdx)
	{
		// Looping is set before playback, so the chosen mode applies to the track that starts; the
		// row text is then rebuilt the way getItemName builds it.
		soundPlayer.setLooping(on);
		playMusic(on);
		menu.setItemValue(itemIdx, (new StringBuffer()).append(texts[15]).append(": ").append(on ? texts[16] : texts[17]).toString());
	}

	/**
	 * Package-level access for other classes in the package that need the shared menu panel.
	 */
	final ScrollPanel getMenu()
	{
		return menu;
	}

	final GameScreen2 getUiManager()
	{
		return uiManager;
	}
}
