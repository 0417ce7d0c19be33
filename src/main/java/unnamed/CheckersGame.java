/*
 * Runs a checkers game on a MIDP device as a state machine driven by the engine base class. The
 * engine calls handleCommand when a state or sub-state is entered (event 0) or left (event 1),
 * tick to advance time, paint to draw and handleKey for input, and each of these switches on the
 * current state and sub-state ids. Settings and progress live in numbered records of one storage
 * opened in the constructor. A shared info panel and menu view are refilled by buildScene for each
 * menu node. Purchases and the online service go through the session object: the show* methods set
 * viewMode and choices, which handleKey, paint and commandAction read later, and onKey receives
 * the outcome of a pending request.
 */
package unnamed;

import com.lannolor.checkers2.Main;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Implements the listener and callback interfaces so the music player, the session, the native
 * form and the menu framework all report back to the object that owns the state machine.
 */
public final class CheckersGame extends com.lannolor.agave.GameEngine implements Callback, KeyListener, Listener,
		MessageCallback, CommandListener, ResultHandler {

	/**
	 * Substituted for the "[Ver]" marker in texts[46] by refreshVersion.
	 */
	public static String appVersion = "1.0.0";

	/**
	 * Shared panel refilled by buildScene, showPrompt and showCostMessage for every menu node,
	 * prompt and cost message. Other classes in the package reach it through getInfoPanel.
	 */
	private GameScreen2 infoPanel;

	/**
	 * Menu renderer whose header, footer and decor are reused across states; its footer switches
	 * between busy, purchase and result modes.
	 */
	private TextRenderer menuView;

	/**
	 * Created on entering state 16 with texts[29] and painted on every frame of that state.
	 */
	private BlinkPrompt loadingScreen;

	/**
	 * Created on entering state 14. Sub-state 81 gives it the sound prompt title and subtitle, and
	 * paint draws it there.
	 */
	private TextLabel progressBar;

	/**
	 * Holds the player's name and editing flag. Its name is sent with purchases and activations
	 * and is synced with the session nickname in state 26.
	 */
	private NameEditor actionController;

	/**
	 * Sees pressed keys first in sub-state 35 of state 17; a true result consumes the key.
	 */
	private KeypadInput achievementTracker;

	private GameScreen2 boardPanel;

	private AnimatedLabel animation;

	/**
	 * Row to highlight when the next menu node opens. Leaving a node with mode 2 sets it to that
	 * node's index in its parent, any other mode sets 0, and it is applied after buildScene.
	 */
	private int selectedIndex;

	private Font font;

	private TimedScreenController gameState;

	/**
	 * Selection captured when node 32 is left.
	 */
	private int savedIndex;

	/**
	 * Taken from the selection when nodes 41 or 42 are left, and incremented when sub-state 71
	 * starts a new game with mode 2.
	 */
	private int moveCount;

	private Sprite splashSprite;

	/**
	 * False for the first 2500 ms of sub-state 91. It is then true while splashProgress runs from
	 * 0 to 100 over one more second.
	 */
	private boolean splashReady;

	/**
	 * Reset on entering sub-state 91 and again when splashReady flips, so each splash phase is
	 * timed from its own start.
	 */
	private long splashStartTime;

	private int splashProgress;

	/**
	 * Counts ticks in state 16. Every fifth tick resets it and flips blinkOn.
	 */
	private int blinkTicks;

	private boolean blinkOn;

	/**
	 * Passed to the music player as its volume when the player is created.
	 */
	public static int sceneWidth;

	/**
	 * Counts the languages registered in the constructor and ends at 8. It is tested against 1 to
	 * decide whether the language menu is offered and against 6 to decide how that list is
	 * positioned.
	 */
	private static int menuLevel;

	/**
	 * Track list handed to the music player. musicState is the track number passed to play.
	 */
	private static String[] midiResources = { "com/lannolor/mof/menu.mid", "com/lannolor/mof/bg_4.mid" };

	/**
	 * Mode used to enter sub-state 71 from the level items: 4 after node 51 and 5 after node 52.
	 * The 71 enter handler turns these into screen mode 1 or 2.
	 */
	private int menuOffset;

	/**
	 * The three board statics are computed in the leave handler of state 12 from the screen size.
	 */
	private static int boardLeft;

	private static int boardTop;

	private static int boardSize;

	/**
	 * True when the constructor found freshly created storage. It makes state 12's tick open the
	 * language menu first, and state 12's leave handler write the default records.
	 */
	private boolean hasSavedGame;

	private com.lannolor.agave.Platform platform;

	private static com.lannolor.agave.MusicPlayer musicPlayer;

	private com.lannolor.agave.RecordStorage recordStore;

	private com.lannolor.agave.ResourceLoader resourceLoader;

	/**
	 * Track number that setMusic and the state handlers pass to play. It is -1 until state 16 sets
	 * it to 0; sub-state 18 switches it to 1 during play and back to 0 on leaving.
	 */
	private int musicState;

	private AppController gameSession;

	/**
	 * Buttons offered by the current online view, each with a code from 101 to 107. hasChoice
	 * gates key actions on them, and drawBoardScene draws one button sprite per code.
	 */
	private LabeledCode[] choices;

	/**
	 * True while the bottom message box from showText is up. Each show* method clears it when a
	 * new view arrives.
	 */
	private boolean messageVisible;

	/**
	 * Set by onKey after a successful input submission. The next select key clears it instead of
	 * acting, and while it is set the message box shows a single button.
	 */
	private boolean messageDismissed;

	/**
	 * Scrolling panel that holds showText's message inside the bottom box.
	 */
	private GameScreen2 listPanel;

	/**
	 * Main content panel of the online views, resized by each show* method to fit the header image
	 * or input line.
	 */
	private GameScreen2 optionPanel;

	/**
	 * Width of the online option panels, computed on entering state 26.
	 */
	private int panelX;

	private String[] messageLines;

	/**
	 * Per-item flags from showCheckList. A true entry draws the check sprite on that grid cell.
	 */
	private boolean[] selectedFlags;

	private Sprite checkSprite;

	/**
	 * Grid icons for the check-list view. dimmedImages holds half-brightness copies, which are
	 * drawn for cells not under the cursor.
	 */
	private Image[] pieceImages;

	private Image[] dimmedImages;

	/**
	 * Optional image decoded in showImageText. It is drawn above the option panel and pushes the
	 * panel down; each show* method clears it.
	 */
	private Image headerImage;

	private Sprite titleIcon;

	private Sprite buttonSprite;

	private AnimatedLabel spinner;

	/**
	 * Per-cell hint strings; the one at cursorIndex is drawn at the bottom of the grid view.
	 */
	private String[] itemHints;

	private Form form;

	private TextField nameField;

	private TextField extraField;

	private TextField passwordField;

	private TextField inputField;

	private ChoiceGroup optionGroup;

	/**
	 * Hashtable keys for the values sent back from the form or input view, in field order.
	 */
	private String[] fieldKeys;

	/**
	 * Grid columns, rows and cell sizes of the check-list view, derived in showCheckList from the
	 * first icon's size plus 7 pixels of spacing.
	 */
	private int gridColumns;

	private int gridRows;

	private int cellWidth;

	private int cellHeight;

	/**
	 * Grid cell under the cursor in view mode 0. The movement keys keep it within 0 to
	 * pieceImages.length - 1.
	 */
	private int cursorIndex;

	/**
	 * Heights of the online view's title strip and button strip. panelY is the height left between
	 * them for the option panel.
	 */
	private int headerHeight;

	private int panelY;

	private int footerHeight;

	/**
	 * Which online view is active, as set by the show methods: 0 icon grid, 1 list, 3 form, 4
	 * image with text, 5 ranking, 6 numeric input, 7 progress. handleKey, paint and commandAction
	 * all switch on it.
	 */
	private int viewMode;

	/**
	 * Selection flags sent with action 101 or 107. It is sized to the grid or list and is null for
	 * views without a selection.
	 */
	private boolean[] checked;

	/**
	 * Maps an icon number from showCheckList to a resource index whose name gives the PNG file;
	 * for example, icon 2 loads resource 20.
	 */
	private int[] iconIds = { 17, 18, 20, 15, 16, 13, 19, 21, 24, 22, 23, 14 };

	/**
	 * Cached value of record 13. The value -1 means it has not been read yet, so ensureCounter
	 * loads it on first use.
	 */
	private int counter = -1;

	/**
	 * True while the cost confirmation is shown. A second select then goes on to the purchase or
	 * activation, and paint swaps in drawCostPanel.
	 */
	private boolean costShown;

	/**
	 * Last non-null cost string, reused in onKey's success message after a purchase or activation.
	 */
	private String costText;

	private boolean paused;

	/**
	 * True while a purchase offer is laid over the game screen. paint draws the game screen
	 * instead of the menu, and back or select closes the overlay.
	 */
	private boolean inGameMenu = false;

	private int lastStatus;

	/**
	 * Set while a buy request is outstanding. It blocks every key until onKey receives the result.
	 */
	private boolean waitingPurchase;

	/**
	 * Offer number that onKey unlocks if the pending purchase succeeds.
	 */
	private int pendingOption;

	/**
	 * Set when the numeric input view submits, so a later success status shows texts[81].
	 */
	private boolean hasInput;

	/**
	 * Set while an activation request is outstanding; like waitingPurchase, it blocks keys until
	 * onKey clears it.
	 */
	private boolean waitingOnline;

	/**
	 * Set by menu item 201. The next time state 17 is left, the layout is unloaded.
	 */
	private boolean musicFlag;

	/**
	 * Set when the result screen moves on to sub-state 73 after a human win. Leaving 74 then skips
	 * the relayout and applyResult once and clears the flag.
	 */
	private boolean skipSave;

	private int lastState;

	private int lastMode;

	static {
		int[] values = { 0, 1 };
	}

	public final Font getFont() {
		return this.font;
	}

	/**
	 * Loads record 13 into counter on first use. A failed read gives 0, and a negative stored
	 * value is rewritten as 0 through onSelect.
	 */
	private void ensureCounter() {
		if (this.counter < 0) {
			try {
				this.counter = this.recordStore.readInt(13);
			} catch (Exception e) {
				this.counter = 0;
			}

			if (this.counter < 0) {
				this.onSelect();
			}
		}
	}

	/**
	 * Resets the cached counter and record 13 to zero. An IndexOutOfBoundsException from the write
	 * is swallowed, so the reset also works before the record exists.
	 */
	public final void onSelect() {
		this.counter = 0;

		try {
			this.recordStore.writeInt(0, 13);
			return;
		} catch (IndexOutOfBoundsException e) {
			// the record does not exist yet
			return;
		}
	}

	/**
	 * Increments record 13 and saves it, loading it first so that the count continues from the
	 * stored value; for example, a stored 4 becomes 5 both in memory and in the record.
	 */
	public final void advanceCounter() {
		this.ensureCounter();
		++this.counter;
		this.recordStore.writeInt(this.counter, 13);
	}

	/**
	 * The order matters: the resource tables, storage and language must be set before loadTexts,
	 * and texts must be loaded before any screen reads them.
	 */
	public CheckersGame(Display display) {
		NameEditor.display = display;
		this.setResources(ResourceTable.resourceNames, ResourceTable.resourceSizes);
		this.setResourcePath("com/lannolor/mof");
		new String();
		this.musicState = -1;
		this.platform = com.lannolor.agave.PlatformProvider.getPlatform();
		this.resourceLoader = this.platform.getResourceLoader();

		try {
			RecordStore store;
			// A store that holds exactly one record is deleted, so the storage opened next is
			// recreated empty and counts as new.
			if ((store = RecordStore.openRecordStore("RMS_DATA", true)).getNumRecords() == 1) {
				store.closeRecordStore();
				RecordStore.deleteRecordStore("RMS_DATA");
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}

		this.recordStore = this.platform.openStorage("RMS_DATA");
		// New storage gets language 7 and hasSavedGame true, which later leads to the default
		// records being written. Existing storage takes its language from record 0.
		if (this.recordStore.isNew()) {
			this.hasSavedGame = true;
			language = 7;
		} else {
			this.hasSavedGame = false;
			language = this.recordStore.readInt(0);
		}

		menuLevel = 0;
		// Each addLanguage after the first is followed by an increment, so menuLevel ends equal to
		// the eight languages registered.
		menuLevel = 1;
		this.addLanguage(7);
		++menuLevel;
		this.addLanguage(1);
		this.setLanguageOptions(1, new int[] { 65 });
		++menuLevel;
		this.addLanguage(9);
		this.setLanguageOptions(9, new int[] { 61 });
		++menuLevel;
		this.addLanguage(5);
		this.setLanguageOptions(5, new int[] { 64 });
		++menuLevel;
		this.addLanguage(4);
		this.setLanguageOptions(4, new int[] { 63 });
		++menuLevel;
		this.addLanguage(8);
		++menuLevel;
		this.addLanguage(11);
		++menuLevel;
		this.addLanguage(14);
		// Loads the texts for the current language. labelFor and every screen read from the
		// resulting texts array.
		this.loadTexts("com/lannolor/mof", this.resourceLoader);
		softkeys = com.lannolor.agave.GameEngine.loadAnimation(26);
		int[] fontSpec = new int[] { 0, 0, 8 };
		// Face 0, style 0 and size 8 are the MIDP constants for the small plain system font.
		this.font = Font.getFont(fontSpec[0], fontSpec[1], fontSpec[2]);
		this.setStartState(-1);
		// Sets the engine's key-repeat timing to 200 and 100.
		com.lannolor.agave.InputTiming.initialDelay = 200;
		com.lannolor.agave.InputTiming.repeatDelay = 100;
		this.achievementTracker = new KeypadInput();
	}

	public static Sprite loadSprite(int id) {
		return createSprite(id);
	}

	/**
	 * Events 2 and 3 both toggle pause through togglePause.
	 */
	public final void onValueChanged(int event) {
		if (event == 1) {
			musicPlayer.play(musicPlayer.getTrack(), -1, true);
			return;
		}
		if (event == 2) {
			this.togglePause();
			return;
		}
		if (event == 3) {
			this.togglePause();
		}
	}

	/**
	 * Flips three things together: music, the in-game move timer and the pause interrupt. Music
	 * toggles only when the player exists and is enabled, and the timer only in sub-state 71 of
	 * state 18.
	 */
	public final void togglePause() {
		if (musicPlayer != null && musicPlayer.isEnabled()) {
			if (!this.paused) {
				this.paused = true;
				this.setMusic(false);
			} else {
				this.paused = false;
				this.setMusic(true);
			}
		}

		if (this.getState() == 18 && this.getSubState() == 71) {
			if (!MenuFactory.getMoveBuffer().getTimer().isPaused()) {
				MenuFactory.getMoveBuffer().getTimer().pause();
			} else {
				MenuFactory.getMoveBuffer().getTimer().resume();
			}
		}

		// Interrupt 2 is the pause screen. It is not raised during loading states 11 and 12 or
		// over interrupts 1 to 3, and in handleKey only key 89 resumes from it.
		if (this.getInterrupt() != 2 && this.getState() != 11 && this.getState() != 12 && this.getInterrupt() != 1
				&& this.getInterrupt() != 3) {
			this.setInterrupt(2);
		}
	}

	public final void onCode(int code) {
	}

	public final void onMessage(String message) {
	}

	public final void onText(int code, String text) {
	}

	public final void onValue(int code, int value) {
	}

	/**
	 * Adds menu node 203 as the first child of node 32 when a name is present; the state 12 leave
	 * handler calls it.
	 */
	public final void onFocus(boolean hasName) {
		if (hasName) {
			this.insertChild(32, 203, 0);
		}
	}

	public final void onBack() {
		this.back();
	}

	/**
	 * Maps a menu node id to its display text from the loaded texts. Several ids share a text, and
	 * unknown ids give null. Ids 48 and 64 add the live music on/off word and 209 the GameState
	 * on/off word, so these labels must be rebuilt after a toggle.
	 */
	protected final String labelFor(int id) {
		switch (id) {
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
			return new StringBuffer().append(texts[15]).append(": ")
					.append(musicPlayer.isEnabled() ? texts[16] : texts[17]).toString();
		case 50:
			return texts[92];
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
			return new StringBuffer().append(texts[15]).append(": ")
					.append(musicPlayer.isEnabled() ? texts[16] : texts[17]).toString();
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
			return new StringBuffer().append(texts[18]).append(": ")
					.append(GameState.isEnabled() ? texts[16] : texts[17]).toString();
		case 210:
			return texts[26];
		case 211:
			return texts[75];
		case 216:
			return texts[79];
		default:
			return null;
		}
	}

	/**
	 * Refills infoPanel for a menu node and hands it to menuView. List nodes get their child
	 * labels through setItems; text nodes get setText and entry animations. Nodes 39 to 42 leave
	 * the panel as it is.
	 */
	private void buildScene(int id) {
		switch (id) {
		case 31:
		case 32:
		case 44:
		case 61:
		case 203:
			// childLabels gives the labels of the node's children, so these nodes show as
			// selectable lists.
			this.infoPanel.setItems(this.childLabels(id), "", this.font, null, 65);
			this.menuView.getMenu().setContent(this.infoPanel, this.labelFor(id));
			return;
		case 33: {
			ItemRow[] rows = MenuFactory.buildRows(this.font, this.infoPanel);
			this.infoPanel.setRows(rows, 3);
			this.menuView.getMenu().getHeader().setContent(this.infoPanel, this.labelFor(id));
			MenuView.initAnimations(this.infoPanel);
			return;
		}
		case 34:
			this.infoPanel.setText(texts[30], "", this.font, null, 20);
			this.menuView.getMenu().getHeader().setContent(this.infoPanel, this.labelFor(id));
			MenuView.initAnimations(this.infoPanel);
			return;
		case 35:
			// The about text gets the "MIDlet-Version" application property in place of "[Ver]".
			this.infoPanel.setText(replace(texts[31], "[Ver]", Main.getInstance().getAppProperty("MIDlet-Version")),
					"", this.font, null, 68);
			this.menuView.getMenu().getHeader().setContent(this.infoPanel, this.labelFor(id));
			MenuView.initAnimations(this.infoPanel);
			return;
		case 36:
			this.infoPanel.setItems(new String[] { texts[47] }, "", this.font, null, 68);
			this.menuView.getMenu().setContent(this.infoPanel, this.labelFor(id));
			return;
		case 37:
			this.infoPanel.setItems(new String[] { texts[49] }, "", this.font, null, 68);
			this.menuView.getMenu().setContent(this.infoPanel, this.labelFor(id));
			return;
		case 38:
			this.infoPanel.setItems(new String[] { texts[48] }, "", this.font, null, 68);
			this.menuView.getMenu().setContent(this.infoPanel, this.labelFor(id));
			return;
		case 39:
		case 40:
			return;
		case 41:
		case 42:
			return;
		case 46:
			this.infoPanel.setText(texts[32], "", this.font, null, 17);
			this.menuView.getMenu().setContent(this.infoPanel, this.labelFor(id));
			return;
		case 47: {
			String[] names = getLanguageNames();

			// Replaces the entries "Russian" and "Arabian" with the escaped Unicode labels shown;
			// the other names are kept.
			for (int i = 0; i < names.length; ++i) {
				if (names[i].equals("Russian")) {
					names[i] = "\u0420\u0443\u0441\u0441\u043a\u0438\u0439";
				} else if (names[i].equals("Arabian")) {
					names[i] = "\u0639\u0631\u0628\u064a";
				}
			}

			this.infoPanel.setItems(names, "", this.font, null, 65);
			this.menuView.getMenu().getHeader().setContent(this.infoPanel, this.labelFor(id));
			// With more than six languages the list is animated and moved to the panel's home
			// position; otherwise it becomes the menu content.
			if (menuLevel > 6) {
				MenuView.initAnimations(this.infoPanel);
				this.infoPanel.setPosition(this.infoPanel.getHomeX(), this.infoPanel.getHomeY());
			} else {
				this.menuView.getMenu().setContent(this.infoPanel, this.labelFor(id));
			}

			if (this.getState() == 12) {
				return;
			}
			break;
		}
		// Nodes 51 and 52 show the level rows from the menu decor and record the mode that
		// sub-state 71 will later receive.
		case 51:
			this.menuOffset = 4;
			this.refreshMenu();
			return;
		case 52:
			this.menuOffset = 5;
			this.refreshMenu();
			return;
		// Items 206 to 208 are offers 1 to 3 (id - 205), and items 213 to 215 are the same offers
		// (id - 212); for example, 214 gives offer 2.
		case 206:
		case 207:
		case 208:
			this.showPurchaseOffer(id, id - 205);
			return;
		case 210: {
			int count = MenuFactory.getMoveBuffer().getCount();
			// Fills "X1" with the move buffer's count and "[Cost]" with the session price followed
			// by its currency.
			String text = replace(replace(texts[27], "X1", Integer.toString(count)), "[Cost]",
					new StringBuffer().append(this.gameSession.getPrice()).append(" ")
							.append(this.gameSession.getCurrency()).toString());
			this.infoPanel.setText(text, "", this.font, null, 65);
			this.menuView.getMenu().getHeader().setContent(this.infoPanel, this.labelFor(id));
			MenuView.initAnimations(this.infoPanel);
			return;
		}
		case 213:
		case 214:
		case 215:
			this.showPurchaseOffer(id, id - 212);
			return;
		case 216: {
			GameState winner;
			String text;
			// A human winner is named by the stored player name, any other winner as "Player "
			// plus its number.
			if ((winner = this.gameState.getScreen().getBoard().getWinner()).isHuman()) {
				text = replace(texts[80], "[X]", MenuFactory.getPlayerName());
			} else {
				text = replace(texts[80], "[X]",
						new StringBuffer().append("Player ").append(winner.getNumber()).toString());
			}

			this.infoPanel.setText(text, "", this.font, null, 65);
			this.menuView.getMenu().getHeader().setContent(this.infoPanel, this.labelFor(id));
			MenuView.initAnimations(this.infoPanel);
			return;
		}
		case 217:
			this.infoPanel.setText("", "", this.font, null, 20);
			this.menuView.getMenu().getHeader().setContent(this.infoPanel, texts[35]);
			MenuView.initAnimations(this.infoPanel);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the price of the offer whose id parses to the given number, or else the first
	 * offer's price. With ids "1", "2" and "3", offer 2 gives the price of "2" and offer 9 the
	 * price of "1". The ids must be numeric, since parseInt throws otherwise.
	 */
	private String costLabel(int offer) {
		Contact[] offers = this.gameSession.getOffers();
		String price = this.gameSession.getOfferPrice(offers[0].getId());

		for (int i = 0; i < offers.length; ++i) {
			if (Integer.parseInt(offers[i].getId()) == offer) {
				price = this.gameSession.getOfferPrice(offers[i].getId());
				break;
			}
		}

		return price;
	}

	/**
	 * Shows an offer over the game screen. It sets inGameMenu so paint and keys treat the offer as
	 * an overlay, selects the offer in the layout, and shows texts[76] with the item label and
	 * cost filled in.
	 */
	private void showPurchaseOffer(int id, int offer) {
		this.inGameMenu = true;
		String message = replace(replace(texts[76], "X1", this.labelFor(id)), "[Cost]",
				new StringBuffer().append(this.costLabel(offer)).append(" ").append(this.gameSession.getCurrency())
						.toString());

		switch (id) {
		case 206:
		case 213:
			ScreenLayout.getInstance().selectOffer(1);
			break;
		case 207:
		case 214:
			ScreenLayout.getInstance().selectOffer(2);
			break;
		case 208:
		case 215:
			ScreenLayout.getInstance().selectOffer(3);
			break;
		default:
			break;
		}

		GameScreen screen;
		(screen = this.gameState.getScreen()).showOverlay();
		screen.showMessage(message);
	}

	/**
	 * Shows the level rows held by the menu decor under title texts[86].
	 */
	private void refreshMenu() {
		this.infoPanel.setRows(this.menuView.getMenu().getDecor().getRows(), 2);
		this.menuView.getMenu().setContent(this.infoPanel, texts[86]);
	}

	/**
	 * Adds the same loading-progress steps as the branch of the state 12 leave handler that writes
	 * no defaults.
	 */
	private static void setupDefaults() {
		addProgress(1);
		addProgress(1);
		addProgress(2);
		addProgress(2);
		addProgress(2);
		addProgress(2);
	}

	/**
	 * Writes the default contents of each record: 0 the language (through saveDefaults), 1 to 6
	 * reset through gameState, 7 an empty string, 8 to 11 the value 1 and 12 to 15 zero. Writes
	 * take the value first and the record number second, and loading progress advances after each
	 * one.
	 */
	private void setupSaved() {
		this.saveDefaults();
		this.gameState.resetSave(1);
		addProgress(1);
		this.gameState.resetSave(2);
		addProgress(1);
		this.gameState.resetSave(3);
		addProgress(2);
		this.gameState.resetSave(4);
		addProgress(2);
		this.gameState.resetSave(5);
		addProgress(2);
		this.gameState.resetSave(6);
		addProgress(2);
		this.recordStore.writeString("", 7);
		addProgress(2);
		this.recordStore.writeInt(1, 8);
		addProgress(2);
		this.recordStore.writeInt(1, 9);
		addProgress(2);
		this.recordStore.writeInt(1, 10);
		addProgress(2);
		this.recordStore.writeInt(1, 11);
		addProgress(2);
		this.recordStore.writeInt(0, 12);
		addProgress(2);
		this.recordStore.writeInt(0, 13);
		addProgress(2);
		this.recordStore.writeInt(0, 14);
		addProgress(2);
		this.recordStore.writeInt(0, 15);
		addProgress(2);
	}

	/**
	 * Stores the current language in record 0, where the constructor reads it on the next start.
	 */
	private void saveDefaults() {
		this.recordStore.writeInt(language, 0);
		addProgress(1);
	}

	public final void refreshVersion() {
		texts[46] = replace(texts[46], "[Ver]", appVersion);
	}

	/**
	 * Starts the splash in sub-state 91 with mode 1 or 2. The sub-state 81 leave branch of
	 * handleCommand enables music for mode 1 and disables it otherwise.
	 */
	private static void showAlert(boolean soundOn) {
		if (soundOn) {
			changeState(15, 91, 1, true);
			return;
		}
		changeState(15, 91, 2, true);
	}

	/**
	 * Routes a key by interrupt first, then by state and sub-state. Every key is ignored while a
	 * purchase or activation request is pending. Inside states, 50, 56, 85 and 87 go to the
	 * focused panel as navigation, 53, 89 and 91 select, and 90 (and 95 in state 17) go back,
	 * unless a case says otherwise.
	 */
	public final void handleKey(int key, int action) {
		if (!this.waitingPurchase && !this.waitingOnline) {
			switch (this.getInterrupt()) {
			// On the pause screen only a fresh press of key 89 does anything: it resumes.
			case 2:
				if (action != 0) {
					return;
				}

				switch (key) {
				case 89:
					this.resume();
					break;
				default:
					break;
				}
				return;
			// Interrupt 3 swallows every key.
			case 3:
				return;
			default:
				stateSwitch: switch (this.getState()) {
				case 11:
					if (key != 91 && key == 53) {
						return;
					}
					break;
				// In the language screen, select goes on to the sound prompt with mode 1.
				case 13:
					if (action == 1) {
						return;
					}

					switch (key) {
					case 50:
					case 56:
					case 85:
					case 87:
						this.infoPanel.handleKey(key);
						return;
					case 53:
					case 89:
					case 91:
						changeState(14, 81, 1, true);
						break;
					default:
						break;
					}
					return;
				case 14:
					if (action != 0) {
						return;
					}

					// Sub-state 81 is the sound prompt, 82 leads into settings node 44, and 83 is
					// the exit confirmation, where 89 quits through state 19 and 90 returns to the
					// main menu with mode 2.
					switch (this.getSubState()) {
					case 81:
						switch (key) {
						case 53:
						case 89:
						case 91:
							showAlert(true);
							return;
						case 90:
							showAlert(false);
							break;
						default:
							break;
						}
						return;
					case 82:
						switch (key) {
						case 89:
							changeState(17, 44, 1, false);
							return;
						case 90:
							changeState(17, 44, 2, false);
							break;
						default:
							break;
						}
						return;
					case 83:
						switch (key) {
						case 89:
							changeState(19, -1, 1, false);
							return;
						case 90:
							changeState(17, 31, 2, false);
							return;
						default:
							return;
						}
					default:
						break;
					}
					return;
				case 16:
					// Any fresh press except key 10 leaves the loading screen for the online state
					// 26.
					if (action == 0 && key != 10) {
						changeState(26, -1, 1, true);
						return;
					}
					break;
				case 17: {
					if (action == 1) {
						return;
					}

					// Only sub-state 35 lets the tracker consume keys, before the general handling
					// below runs.
					if (this.getSubState() == 35 && action == 0 && this.achievementTracker.handleKey(key)) {
						return;
					}

					BonusManager bonuses = this.gameState.getScreen().getBonusManager();
					switch (key) {
					case 50:
					case 56:
					case 85:
					case 87: {
						this.infoPanel.handleKey(key);
						if (this.inGameMenu) {
							ScreenLayout.getInstance().getOfferPanel().handleKey(key);
						}

						// In the level menus 51 and 52 the footer hint follows the highlighted
						// row, using childAt to find that row's node id.
						if (this.getSubState() != 51 && this.getSubState() != 52) {
							break;
						}

						int item;
						switch (item = this.childAt(this.getSubState(), this.infoPanel.getSelectedIndex())) {
						case 205:
						case 212:
							this.menuView.getFooter().setHint(this.labelFor(item));
							return;
						case 206:
						case 213:
							this.menuView.getFooter().setHint(this.labelFor(item));
							return;
						case 207:
						case 214:
							this.menuView.getFooter().setHint(this.labelFor(item));
							return;
						case 208:
						case 215:
							this.menuView.getFooter().setHint(this.labelFor(item));
							break;
						default:
							break;
						}
						return;
					}
					case 53:
					case 89:
					case 91: {
						if (action != 0) {
							return;
						}

						// While the bonus manager is active, select only backs out to the parent
						// node and closes any offer overlay.
						if (bonuses.isActive()) {
							int parent;
							if ((parent = this.parentOf(this.getSubState())) != -1) {
								changeState(17, parent, 2, false);
								this.inGameMenu = false;
								ScreenLayout.getInstance().closeOffer();
								this.gameState.getScreen().closeOverlay();
								return;
							}
							break;
						}

						int item;
						// childAt gives the node under the highlighted row, or -1 when the current
						// node has no children. Leaf nodes fall through to the sub-state switch
						// below.
						if ((item = this.childAt(this.getSubState(), this.infoPanel.getSelectedIndex())) != -1) {
							switch (item) {
							case 43:
								changeState(18, 71, 3, true);
								return;
							case 45:
								changeState(14, 83, 1, false);
								return;
							case 48:
								// The new enabled state is the opposite of the current one, and
								// the label of the selected row is rewritten in place.
								this.showMusicMessage(!musicPlayer.isEnabled(), this.infoPanel.getSelectedIndex());
								return;
							case 50:
								changeState(26, -1, 1, true);
								return;
							case 201:
								this.musicFlag = true;
								if (musicPlayer.isEnabled()) {
									this.setMusic(false);
									return;
								}
								return;
							case 202:
								this.actionController.setEditing(true);
								return;
							case 203:
								// If the bonus manager already has a pending item, select jumps
								// straight to it instead of opening node 203.
								if (bonuses.hasPending()) {
									changeState(17, bonuses.getPendingItem(), 1, true);
									return;
								}
								changeState(17, item, 1, false);
								return;
							// Level items set the bonus level and start play with menuOffset as
							// the mode. A locked level opens its own node instead, and buildScene
							// turns that node into a purchase offer.
							case 205:
							case 212:
								bonuses.setLevel(0);
								changeState(18, 71, this.menuOffset, true);
								return;
							case 206:
							case 213:
								bonuses.setLevel(1);
								if (bonuses.isLocked(1)) {
									changeState(17, item, 1, true);
									return;
								}
								changeState(18, 71, this.menuOffset, true);
								return;
							case 207:
							case 214:
								bonuses.setLevel(2);
								if (bonuses.isLocked(2)) {
									changeState(17, item, 1, true);
									return;
								}
								changeState(18, 71, this.menuOffset, true);
								return;
							case 208:
							case 215:
								bonuses.setLevel(3);
								if (bonuses.isLocked(3)) {
									changeState(17, item, 1, true);
									return;
								}
								changeState(18, 71, this.menuOffset, true);
								return;
							case 209:
								// Toggles GameState and rewrites the selected row so its on/off
								// word matches labelFor(209).
								GameState.toggle();
								this.infoPanel.setItemText(this.infoPanel.getSelectedIndex(), this.labelFor(209));
								return;
							default:
								changeState(17, item, 1, false);
								return;
							}
						}

						switch (this.getSubState()) {
						case 41:
							if (this.infoPanel.getSelectedIndex() < 0) {
								changeState(18, 71, 3, true);
								return;
							}
							break;
						case 42:
							if (this.infoPanel.getSelectedIndex() < 0) {
								changeState(18, 71, 3, true);
								return;
							}
							break;
						// Clears GameState and the name editor, then returns to the parent node
						// with mode 2 so the row that was left stays highlighted.
						case 46: {
							GameState.clear();
							this.actionController.reset();
							int parent;
							if ((parent = this.parentOf(this.getSubState())) != -1) {
								changeState(17, parent, 2, false);
								return;
							}
							break;
						}
						case 47:
							// Sets the text direction for the chosen language before reloadBoard
							// loads its texts, then returns to settings node 44.
							TextRenderer.setDirection(
									this.textDirection(this.languageIndex(this.infoPanel.getSelectedLabel())));
							this.reloadBoard();
							changeState(17, 44, 2, false);
							return;
						case 206:
						case 213:
							// The first select shows the cost with costShown set; a second select
							// hides it and starts the purchase of offer 1.
							if (!this.costShown) {
								this.showCostMessage(true, new StringBuffer().append(this.costLabel(1)).append(" ")
										.append(this.gameSession.getCurrency()).toString());
								return;
							}
							this.showCostMessage(false, null);
							this.beginPurchase(1);
							return;
						case 207:
						case 214:
							if (!this.costShown) {
								this.showCostMessage(true, new StringBuffer().append(this.costLabel(2)).append(" ")
										.append(this.gameSession.getCurrency()).toString());
								return;
							}
							this.showCostMessage(false, null);
							this.beginPurchase(2);
							return;
						case 208:
						case 215:
							if (!this.costShown) {
								this.showCostMessage(true, new StringBuffer().append(this.costLabel(3)).append(" ")
										.append(this.gameSession.getCurrency()).toString());
								return;
							}
							this.showCostMessage(false, null);
							this.beginPurchase(3);
							break;
						default:
							break;
						}
						return;
					}
					case 90:
					case 95:
						// Ignored while the bonus manager is active. A pending offer is cancelled
						// and the menu returns to node 203. Otherwise any overlay closes, and the
						// parent node opens with mode 2 so its row is restored.
						if (action == 0 && !bonuses.isActive()) {
							if (bonuses.hasOffer()) {
								this.showCostMessage(false, null);
								bonuses.cancelOffer();
								changeState(17, 203, 1, false);
								this.inGameMenu = false;
								ScreenLayout.getInstance().closeOffer();
								this.gameState.getScreen().closeOverlay();
								return;
							}

							int parent = this.parentOf(this.getSubState());
							if (this.inGameMenu) {
								this.showCostMessage(false, null);
								this.inGameMenu = false;
								ScreenLayout.getInstance().closeOffer();
								this.gameState.getScreen().closeOverlay();
							}

							if (parent != -1) {
								changeState(17, parent, 2, false);
							}
							break;
						}
						return;
					default:
						break;
					}
					return;
				}
				case 18:
					switch (this.getSubState()) {
					case 69:
						// Sub-state 69 handles keys the same way as the online state 26, but only
						// for view modes 1, 2 and 4. Here break stateSwitch leaves the whole state
						// switch and so ends the method.
						if (action != 1 && action != 2) {
							if (!this.messageVisible && !this.messageDismissed) {
								switch (key) {
								case 50:
								case 56:
								case 85:
								case 87:
									this.optionPanel.handleKey(key);
									return;
								case 53:
								case 89:
								case 91:
									switch (this.viewMode) {
									case 1:
										this.checked[this.optionPanel.getSelectedIndex()] = true;
										this.gameSession.sendAction(101, this.checked);
										break stateSwitch;
									case 2:
										switch (key) {
										case 53:
										case 91: {
											boolean wasChecked = this.optionPanel
													.getRow(this.optionPanel.getSelectedIndex()).getCell(0).isChecked();
											this.checked[this.optionPanel.getSelectedIndex()] = !wasChecked;
											this.optionPanel.getRow(this.optionPanel.getSelectedIndex())
													.setChecked(!wasChecked);
											return;
										}
										case 89:
											if (this.hasChoice(101)) {
												this.gameSession.sendAction(101, this.checked);
												break;
											}
											if (this.hasChoice(107)) {
												this.gameSession.sendAction(107, this.checked);
												break;
											}
											return;
										default:
											return;
										}
										break stateSwitch;
									case 4:
										if (this.hasChoice(106)) {
											this.gameSession.sendAction(106);
											break stateSwitch;
										}
										break;
									default:
										break;
									}
									return;
								case 90:
									if (this.hasChoice(103)) {
										this.gameSession.sendAction(103);
										return;
									}
									if (this.hasChoice(102)) {
										this.gameSession.sendAction(102);
									}
									break;
								default:
									break;
								}
								return;
							}

							// While a message box is up, navigation scrolls the message and select
							// or back answer it. A dismissed message takes one select to clear
							// before anything is sent.
							switch (key) {
							case 50:
							case 56:
							case 85:
							case 87:
								this.listPanel.handleKey(key);
								return;
							case 53:
							case 89:
							case 91:
								if (this.messageDismissed) {
									this.messageDismissed = false;
									return;
								}
								if (this.hasChoice(101)) {
									this.gameSession.sendAction(101);
									return;
								}
								break;
							case 90:
								if (!this.messageDismissed && this.hasChoice(102)) {
									this.gameSession.sendAction(102);
								}
								break;
							default:
								break;
							}
							return;
						}
						return;
					case 71:
						switch (key) {
						// A fresh press of 89 opens the pause menu 72. Every other key, and every
						// action of 89 after the press, goes to the game.
						case 89:
							if (action == 0) {
								changeState(18, 72, 1, true);
								return;
							}
							break;
						default:
							break;
						}
						this.gameState.handleKey(key, action);
						return;
					case 72:
						if (action == 1) {
							return;
						}

						switch (key) {
						case 53:
						case 89:
						case 91:
							if (action != 0) {
								return;
							}

							// The pause menu is node 61: 62 resumes, 63 restarts, 64 toggles music
							// and 65 returns to the main menu.
							switch (this.childAt(61, this.infoPanel.getSelectedIndex())) {
							case 62:
								changeState(18, 71, 1, true);
								return;
							case 63:
								changeState(18, 71, 3, true);
								return;
							case 64:
								this.showMusicMessage(!musicPlayer.isEnabled(), this.infoPanel.getSelectedIndex());
								return;
							case 65:
								changeState(17, 31, 1, true);
								return;
							default:
								return;
							}
						case 85:
						case 87:
							this.infoPanel.handleKey(key);
							return;
						default:
							break;
						}
						return;
					case 73:
						if (action != 0) {
							return;
						}

						switch (key) {
						case 50:
						case 56:
						case 85:
						case 87:
							this.infoPanel.handleKey(key);
							break;
						case 89:
						case 91: {
							// The first confirm shows the price unless the account is already
							// activated. The second confirm starts the activation once, and
							// waitingOnline blocks keys until onKey reports the result.
							if (!this.costShown && !MenuFactory.getMoveBuffer().isActivated()) {
								this.showCostMessage(true, new StringBuffer().append(this.gameSession.getPrice())
										.append(" ").append(this.gameSession.getCurrency()).toString());
								return;
							}

							this.showCostMessage(false, null);
							Account account;
							if (!(account = MenuFactory.getMoveBuffer()).isActivated() && !this.waitingOnline) {
								this.waitingOnline = true;
								this.menuView.getFooter().setBusy(true);
								this.showPrompt(texts[96]);
								this.gameSession.activate(account.getCount(), account.getCode(),
										this.actionController.getName());
							}

							// An already activated account returns straight to play.
							if (MenuFactory.getMoveBuffer().isActivated()) {
								this.openShop();
								return;
							}
							break;
						}
						case 90:
							if (this.costShown) {
								this.showCostMessage(false, null);
							}

							// Back hides any cost message and returns to play, but only while the
							// account is not activated.
							if (!MenuFactory.getMoveBuffer().isActivated()) {
								this.openShop();
								return;
							}
							break;
						default:
							break;
						}
						return;
					case 74:
						if (action == 1) {
							return;
						}

						switch (key) {
						case 89:
							// After a human win, 89 goes to the purchase screen 73 and sets
							// skipSave. Otherwise play resumes with a restarted screen.
							if (this.gameState.getScreen().getBoard().getWinner().isHuman()) {
								this.skipSave = true;
								changeState(18, 73, 1, false);
								return;
							}

							changeState(18, 71, 1, true);
							this.gameState.getScreen().restart();
							return;
						case 90:
							changeState(18, 71, 1, true);
							return;
						default:
							return;
						}
					default:
						break;
					}
					return;
				case 21:
					if (action != 0) {
						return;
					}

					switch (key) {
					case 50:
					case 56:
					case 85:
					case 87:
						((GameScreen2) null).handleKey(key);
						return;
					case 89:
						changeState(17, 31, 1, true);
						break;
					default:
						break;
					}
					break;
				case 26:
					// State 26 ignores actions 1 and 2. In progress view 7 it ignores any key
					// unless a message is shown.
					if (action != 1 && action != 2 && (this.viewMode != 7 || this.messageVisible)) {
						// Keys act on the view itself only while no message box is up; otherwise
						// the code after this block passes them to the message list.
						if (!this.messageVisible && !this.messageDismissed) {
							switch (key) {
							case 50:
							case 85:
								switch (this.viewMode) {
								case 0:
									// Up in the first row wraps to the same column in the last
									// row, or in the row above it if the last row is short. With 5
									// columns and 12 cells (3 rows), cell 1 wraps to 11, but cell
									// 3 would give 13, so it goes to 8.
									if (this.cursorIndex - this.gridColumns < 0) {
										if ((this.gridRows - 1) * this.gridColumns
												+ this.cursorIndex < this.pieceImages.length) {
											this.cursorIndex = (this.gridRows - 1) * this.gridColumns
													+ this.cursorIndex;
											return;
										}
										if (this.gridRows > 2) {
											this.cursorIndex = (this.gridRows - 2) * this.gridColumns
													+ this.cursorIndex;
											return;
										}
										return;
									}
									this.cursorIndex -= this.gridColumns;
									return;
								default:
									this.optionPanel.handleKey(key);
									return;
								}
							case 52:
							case 88:
								switch (this.viewMode) {
								case 0:
									// Left steps back one cell and wraps from 0 to the last cell;
									// with 12 cells, 0 becomes 11.
									this.cursorIndex = (this.pieceImages.length + this.cursorIndex - 1)
											% this.pieceImages.length;
									return;
								case 4:
								case 5:
									if (this.hasChoice(105)) {
										this.gameSession.sendAction(105);
									}
									break;
								default:
									break;
								}
								return;
							case 53:
							case 89:
							case 91:
								switch (this.viewMode) {
								case 0:
									// Choosing a grid cell marks it and sends the whole checked
									// array with action 101.
									this.checked[this.cursorIndex] = true;
									this.gameSession.sendAction(101, this.checked);
									return;
								case 1:
									this.checked[this.optionPanel.getSelectedIndex()] = true;
									this.gameSession.sendAction(101, this.checked);
									return;
								case 2:
									switch (key) {
									case 53:
									case 91: {
										// In view mode 2, keys 53 and 91 toggle the highlighted
										// row and its flag, and 89 submits the flags with 101 or
										// 107, whichever the view offers.
										boolean wasChecked = this.optionPanel
												.getRow(this.optionPanel.getSelectedIndex()).getCell(0).isChecked();
										this.checked[this.optionPanel.getSelectedIndex()] = !wasChecked;
										this.optionPanel.getRow(this.optionPanel.getSelectedIndex())
												.setChecked(!wasChecked);
										return;
									}
									case 89:
										if (this.hasChoice(101)) {
											this.gameSession.sendAction(101, this.checked);
											return;
										}
										if (this.hasChoice(107)) {
											this.gameSession.sendAction(107, this.checked);
											return;
										}
										return;
									default:
										return;
									}
								case 4:
								case 5:
									if (this.hasChoice(106)) {
										this.gameSession.sendAction(106);
										return;
									}
									break;
								case 6:
									// In the input view, 89 sends the typed value under
									// fieldKeys[0] and sets hasInput; 91 opens the native form so
									// the value can be edited.
									if (key == 89) {
										Hashtable values;
										(values = new Hashtable()).put(this.fieldKeys[0], this.inputField.getString());
										this.hasInput = true;
										this.gameSession.sendAction(107, values);
										return;
									}
									if (key == 91) {
										Main.getInstance().setView(this.form);
										return;
									}
									break;
								default:
									break;
								}
								return;
							case 54:
							case 86:
								switch (this.viewMode) {
								case 0:
									// Right steps forward one cell and wraps from the last cell to
									// 0.
									this.cursorIndex = (this.cursorIndex + 1) % this.pieceImages.length;
									return;
								case 4:
								case 5:
									if (this.hasChoice(104)) {
										this.gameSession.sendAction(104);
									}
									break;
								default:
									break;
								}
								return;
							case 56:
							case 87:
								switch (this.viewMode) {
								case 0:
									// Down past the last row wraps to the same column in the first
									// row; with 5 columns, cell 8 goes to 3.
									if (this.cursorIndex + this.gridColumns >= this.pieceImages.length) {
										this.cursorIndex %= this.gridColumns;
										return;
									}
									this.cursorIndex += this.gridColumns;
									return;
								default:
									this.optionPanel.handleKey(key);
									return;
								}
							case 90:
								switch (this.viewMode) {
								case 0:
									return;
								default:
									this.gameSession.sendAction(103);
									return;
								}
							default:
								break;
							}
							return;
						}

						// Message box keys: a dismissed message takes one select to clear;
						// otherwise select sends 101 and back sends 102 when the view offers them.
						switch (key) {
						case 50:
						case 56:
						case 85:
						case 87:
							this.listPanel.handleKey(key);
							return;
						case 53:
						case 89:
						case 91:
							if (this.messageDismissed) {
								this.messageDismissed = false;
								return;
							}
							if (this.hasChoice(101)) {
								this.gameSession.sendAction(101);
								return;
							}
							break;
						case 90:
							if (!this.messageDismissed && this.hasChoice(102)) {
								this.gameSession.sendAction(102);
							}
							break;
						default:
							break;
						}
						return;
					}
					return;
				default:
					break;
				}
				return;
			}
		}
	}

	/**
	 * Starts buying offer 1 to 3 unless the bonus manager is active or a purchase is already
	 * pending. The id sent is the first offer id whose number equals the offer, or else the first
	 * offer's id. pendingOption records which level onKey should unlock.
	 */
	private void beginPurchase(int offer) {
		if (!this.gameState.getScreen().getBonusManager().isActive() && !this.waitingPurchase) {
			this.pendingOption = offer;
			this.waitingPurchase = true;
			this.menuView.getFooter().setBusy(true);
			this.showSplashText(texts[96]);
			Contact[] offers = this.gameSession.getOffers();
			boolean found = false;
			String offerId = "1";

			for (int i = 0; i < offers.length; ++i) {
				if (Integer.parseInt(offers[i].getId()) == offer) {
					offerId = offers[i].getId();
					found = true;
					break;
				}
			}

			if (!found) {
				offerId = offers[0].getId();
			}

			this.gameSession.buy(offerId, this.actionController.getName());
		}
	}

	/**
	 * Redraws the waiting text with 1 to 30 dots, chosen by frameCount modulo 30 plus 1; frame 65
	 * gives 6 dots. A pending purchase shows the text over the game screen, a pending activation
	 * in the info panel.
	 */
	private void showPromptIfWaiting() {
		if (this.waitingPurchase || this.waitingOnline) {
			String text = new StringBuffer().append(texts[96]).append("\n").toString();

			// animated dots driven by the frame counter
			for (int i = 0; i < com.lannolor.agave.GameEngine.frameCount % 30L + 1L; ++i) {
				text = new StringBuffer().append(text).append(".").toString();
			}

			if (this.waitingPurchase) {
				this.showSplashText(text);
				return;
			}
			this.showPrompt(text);
		}
	}

	private void showSplashText(String text) {
		this.gameState.getScreen().showMessage(text);
	}

	private void showPrompt(String text) {
		this.infoPanel.setText(text, "", this.font, null, 65);
		this.menuView.getMenu().getHeader().setContent(this.infoPanel, this.labelFor(210));
		MenuView.initAnimations(this.infoPanel);
	}

	/**
	 * Advances time-based states. Each case either moves to the next state or updates a counter
	 * that paint reads.
	 */
	protected final void tick() {
		switch (this.getState()) {
		case 11:
			// Loading state 11 moves on only once the engine reports its resources ready.
			if (this.resourcesReady()) {
				changeState(12, -1, 1, false);
				return;
			}
			break;
		case 12:
			// New storage opens the language menu when there is more than one language, or the
			// sound prompt with mode 1. Existing storage opens the sound prompt with mode 2.
			if (this.hasSavedGame) {
				if (menuLevel > 1) {
					changeState(13, -1, 1, true);
					return;
				}
				changeState(14, 81, 1, true);
				return;
			}
			changeState(14, 81, 2, true);
			return;
		case 15:
			// The splash holds for 2500 ms, then restarts its clock. Over the next 1000 ms,
			// splashProgress is the elapsed time scaled to 100, so 500 ms gives 50. After that,
			// sub-state 91 moves to state 16.
			if (this.splashReady) {
				if (System.currentTimeMillis() - this.splashStartTime > 1000L) {
					if (this.getSubState() == 91) {
						changeState(16, -1, 1, false);
						return;
					}
					break;
				}
				this.splashProgress = (int) ((System.currentTimeMillis() - this.splashStartTime) * 100L) / 1000;
				return;
			}
			if (System.currentTimeMillis() - this.splashStartTime > 2500L) {
				this.splashStartTime = System.currentTimeMillis();
				this.splashReady = true;
				return;
			}
			break;
		case 16:
			// Flips blinkOn on every fifth tick.
			++this.blinkTicks;
			if (this.blinkTicks >= 5) {
				this.blinkTicks = 0;
				this.blinkOn = !this.blinkOn;
				return;
			}
			break;
		case 17:
			return;
		case 18:
			switch (this.getSubState()) {
			case 71:
				// The game advances only in sub-state 71, so the pause, purchase and result
				// screens freeze it.
				this.gameState.update();
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	/**
	 * Receives a state or sub-state id, the transition mode and an event: 0 on entering and 1 on
	 * leaving, as the paired create and release calls show. Ids 1 and 2 forward visibility changes
	 * and stop or restart music.
	 */
	public final void handleCommand(int id, int mode, int event) {
		switch (id) {
		case 1:
			switch (event) {
			case 0:
				this.onVisibility(false);
				return;
			case 1:
				this.onVisibility(true);
				break;
			default:
				break;
			}
			return;
		case 2:
			switch (event) {
			case 0:
				if (musicPlayer != null && musicPlayer.isEnabled()) {
					// Passing -1 as the track is also how setMusic turns music off.
					musicPlayer.play(-1, 0, false);
					return;
				}
				break;
			case 1:
				if (musicPlayer != null && musicPlayer.isEnabled()) {
					musicPlayer.play(this.musicState, -1, false);
				}
				break;
			default:
				break;
			}
			return;
		case 3:
			return;
		case 4:
			return;
		case 12:
			switch (event) {
			case 0:
				try {
					// On entering state 12 the session is fetched and given this object as its
					// result and contact listener, and the music player is created for the MIDI
					// tracks.
					this.gameSession = AppController.getInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}

				this.gameSession.setDisplay((ResultHandler) this);
				this.gameSession.setContacts((Listener) this);

				try {
					(musicPlayer = this.platform.createPlayer(midiResources)).setMimeType("audio/midi");
					musicPlayer.setListener(this);
					musicPlayer.setVolume(sceneWidth);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				this.animation = new AnimatedLabel(screenWidth >> 1, screenHeight >> 1, texts[25], this.font, null);
				this.animation.style = 1;
				this.animation.setAlignment(3);
				return;
			case 1: {
				// Leaving state 12 builds the game: storage-backed state, default records on first
				// run, board sizes, panels, the name editor, the game screen and the menu tree.
				// Later states rely on all of these existing.
				this.gameState = new TimedScreenController(this.recordStore);
				addProgress(2);
				if (this.hasSavedGame) {
					this.setupSaved();
					setupDefaults();
				} else {
					addProgress(1);
					addProgress(1);
					addProgress(2);
					addProgress(2);
					addProgress(2);
					addProgress(2);
				}

				// On a 240x320 screen, boardLeft is 20, boardSize 256 and boardTop 32, which makes
				// the board panel 200 wide.
				boardLeft = screenWidth / 12;
				boardTop = screenHeight / 10;
				int[] sizes;
				boardSize = (sizes = new int[] { (screenHeight << 2) / 5, screenHeight / 10 })[0];
				boardTop = sizes[1];
				addProgress(2);
				int[] altSizes = { (screenHeight << 1) / 3, screenHeight / 4 };
				this.boardPanel = new GameScreen2(screenWidth - 2 * boardLeft, boardSize, 66);
				this.boardPanel.setMargin(10);
				addProgress(2);
				GameState.init(this.recordStore);
				this.menuView = new TextRenderer();
				this.menuView.setTitleFont(this.font);
				this.menuView.setHintFont(this.font);
				this.menuView.setItemFont(this.font);
				Account account;
				// One Account over the storage is shared through MenuFactory as the move buffer,
				// and the name editor gets it too.
				MenuFactory.setMoveBuffer(account = new Account(this.recordStore));
				GameScreen2.highlightColor = -1;
				this.infoPanel = new ItemView(this, ScreenLayout.getShortSide(), ScreenLayout.getLongSide());
				this.infoPanel.setPosition(0, 0);
				this.infoPanel.setMargin(0);
				this.infoPanel.prepare();
				this.actionController = new NameEditor(this, this.recordStore, this.gameSession, account);
				// The game screen's bonus manager is shared with the menu decor, the footer and
				// the name editor, so they all see the same level and lock state.
				GameScreen screen = new GameScreen(this.font, this.recordStore, this);
				this.gameState.setScreen(screen);
				TextRenderer2.setMetrics(screen);
				this.menuView.getMenu().getDecor().attach(this.infoPanel);
				this.menuView.getMenu().getDecor().setBonusManager(screen.getBonusManager());
				this.menuView.getFooter().setBonusManager(screen.getBonusManager());
				this.actionController.setTarget(screen.getBonusManager());
				// Menu tree: main node 31 lists 32, 33, 44 and 45, with 50 inserted at position 3;
				// 203 holds the level groups 51 and 52, each with four levels; 61 is the pause
				// menu. Language item 47 appears in settings node 44 only when more than one
				// language is registered.
				this.setChildren(31, new int[] { 32, 33, 44, 45 });
				this.insertChild(31, 50, 3);
				this.setChildren(32, new int[] { 202 });
				this.onFocus(this.actionController.hasName());
				this.setChildren(203, new int[] { 51, 52 });
				this.setChildren(51, new int[] { 212, 213, 214, 215 });
				this.setChildren(52, new int[] { 205, 206, 207, 208 });
				if (menuLevel > 1) {
					this.setChildren(44, new int[] { 46, 48, 209, 47, 34, 35 });
				} else {
					this.setChildren(44, new int[] { 46, 48, 209, 34, 35 });
				}

				this.setChildren(61, new int[] { 62, 63, 64, 65 });
				TextRenderer.setDirection(this.textDirection(this.getLanguage()));
				break;
			}
			default:
				break;
			}
			return;
		case 13:
			switch (event) {
			case 0:
				// Entering the language screen lays out the menu and builds the language list.
				// With more than six languages the panel is also positioned.
				ScreenLayout.getInstance().layoutMenu(this.menuView.getMenu().getDecor(), this.font);
				this.buildScene(47);
				if (menuLevel > 6) {
					MenuView.positionMenu(this.infoPanel);
				}
				this.buildScene(47);
				return;
			case 1:
				// Leaving the language screen applies the selected language.
				this.reloadBoard();
				if (menuLevel > 6) {
					MenuView.resetMenuBounds(this.infoPanel);
				}
				break;
			default:
				break;
			}
			return;
		case 14:
			switch (event) {
			case 0:
				ScreenLayout.getInstance().layoutMenu(this.menuView.getMenu().getDecor(), this.font);
				this.progressBar = new TextLabel(MenuView.getMenuTop(), this.font);
				break;
			default:
				break;
			}
			return;
		case 15:
			switch (event) {
			case 0:
				// The splash sprite is centred horizontally and placed a third of the way down; on
				// a 240-wide screen a 100-wide sprite sits at x 70.
				this.splashSprite = createSprite(1);
				this.splashSprite.setPosition((screenWidth - this.splashSprite.getWidth()) / 2,
						(screenHeight - this.splashSprite.getHeight()) / 3);
				addProgress(8);
				return;
			case 1:
				releaseSprite(1);
				break;
			default:
				break;
			}
			return;
		case 16:
			switch (event) {
			case 0:
				TextRenderer.setDirection(this.textDirection(this.getLanguage()));
				addProgress(10);
				this.musicState = 0;
				addProgress(20);
				ScreenLayout.getInstance().loadOverlay();
				// The loading screen needs texts for the current direction, so the direction is
				// set first.
				this.loadingScreen = new BlinkPrompt(this, this.font, texts[29]);
				return;
			case 1:
				ScreenLayout.getInstance().clearOverlay();
				break;
			default:
				break;
			}
			return;
		case 17:
			switch (event) {
			case 0:
				ScreenLayout.getInstance().layoutMenu(this.menuView.getMenu().getDecor(), this.font);
				return;
			case 1:
				// Only a leave that follows menu item 201 unloads the layout.
				if (this.musicFlag) {
					this.musicFlag = false;
					ScreenLayout.getInstance().unloadLayout();
				}
				break;
			default:
				break;
			}
			return;
		case 18:
			switch (event) {
			case 0:
				addProgress(2);
				// Entering play switches to track 1 and lays out the game screen for the current
				// bonus level.
				this.musicState = 1;
				if (musicPlayer.isEnabled()) {
					musicPlayer.play(this.musicState, -1, false);
				}

				ScreenLayout.getInstance().unloadLayout();
				ScreenLayout.getInstance().layoutGame(this.font,
						this.gameState.getScreen().getBonusManager().getLevel());
				return;
			case 1:
				this.musicState = 0;
				if (musicPlayer.isEnabled()) {
					musicPlayer.play(this.musicState, -1, false);
				}

				ScreenLayout.getInstance().reset();
				break;
			default:
				break;
			}
			return;
		case 19:
			switch (event) {
			case 0:
				// Quitting stops any music and unloads the layout before the engine quits.
				if (musicPlayer.isEnabled()) {
					musicPlayer.play(-1, 0, false);
				}

				ScreenLayout.getInstance().unloadLayout();
				this.quit();
				return;
			default:
				return;
			}
		case 21:
			return;
		case 22:
			return;
		case 26:
			switch (event) {
			case 0:
				this.titleIcon = createSprite(25);
				this.buttonSprite = createSprite(7);
				// The header fits the title icon plus one text line and 3 pixels; the footer fits
				// one and a half text lines plus a button. panelY is the height left between them.
				this.headerHeight = this.titleIcon.getHeight() + this.font.getHeight() + 3;
				this.footerHeight = 3 * this.font.getHeight() / 2 + this.buttonSprite.getHeight();
				this.panelY = screenHeight - this.headerHeight - this.footerHeight;
				// The option panels take 23/24 of the screen width minus the width of resource 27;
				// on a 240-wide screen that is 230 minus that width.
				this.panelX = screenWidth * 23 / 24 - ResourceTable.resourceSizes[27][0];
				this.optionPanel = new GameScreen2(this.panelX, this.panelY, 27);
				this.optionPanel.setMargin(0);
				this.optionPanel.setColors(-1, -11184811);
				this.optionPanel.disableSelection();
				GameScreen2.highlightColor = -16739647;
				this.optionPanel.enableScrolling();
				this.listPanel = new GameScreen2(this.panelX, screenHeight / 3, 27);
				this.listPanel.enableScrolling();
				this.listPanel.setColors(-1, -11184811);
				this.playSound(language);
				this.gameSession.start();
				if (musicPlayer.isEnabled()) {
					this.setMusic(false);
				}

				// Entering the online state pushes a non-empty local name to the session when it
				// differs from the session nickname.
				if (this.actionController.getName() != null && !this.actionController.getName().equals("")
						&& !this.actionController.getName().equals(this.gameSession.getNickname())) {
					this.gameSession.setNickname(this.actionController.getName());
					return;
				}
				break;
			case 1: {
				this.titleIcon = null;
				this.buttonSprite = null;
				this.pieceImages = null;
				this.dimmedImages = null;
				this.headerImage = null;
				releaseSprite(25);
				releaseSprite(7);
				// Leaving the online state pulls a non-empty session nickname into the name editor
				// and saves it, then turns music back on if it is enabled.
				String nickname;
				if ((nickname = this.gameSession.getNickname()) != null && !nickname.equals("")
						&& !nickname.equals(this.actionController.getName())) {
					this.actionController.setName(nickname);
					this.actionController.save();
				}

				if (musicPlayer.isEnabled()) {
					this.setMusic(true);
				}
				break;
			}
			default:
				break;
			}
			return;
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
			switch (event) {
			case 0:
				// On entry each menu node gets its layout: help and about nodes are positioned, 46
				// shows the panel, offer nodes show the offer, and 51 and 52 show the level strip
				// with a hint for the restored row.
				if (id != 51 && id != 52) {
					if (id == 33) {
						MenuView.positionMenu(this.infoPanel);
					} else if (id != 35 && id != 34) {
						if (id == 46) {
							this.menuView.getMenu().getDecor().showPanel(this.infoPanel);
						} else if (id != 213 && id != 214 && id != 215 && id != 206 && id != 207 && id != 208) {
							if (id == 47 && menuLevel > 6) {
								MenuView.positionMenu(this.infoPanel);
							}
						} else {
							this.menuView.getMenu().getDecor().showOffer(this.infoPanel);
						}
					} else {
						MenuView.positionMenu(this.infoPanel);
					}
				} else {
					this.menuView.getFooter().setHint(this.labelFor(this.childAt(id, this.selectedIndex)));
					this.menuView.getMenu().getDecor().showLevels();
				}

				// buildScene runs after the layout, and selectedIndex is applied last so the
				// restored row survives the refill.
				this.buildScene(id);
				this.infoPanel.setSelectedIndex(this.selectedIndex);
				return;
			case 1:
				if (id != 51 && id != 52) {
					if (id == 33) {
						MenuView.resetMenuBounds(this.infoPanel);
					} else if (id != 35 && id != 34) {
						if (id == 46) {
							MenuView.resetMenuBounds(this.infoPanel);
						} else if (id != 213 && id != 214 && id != 215 && id != 206 && id != 207 && id != 208) {
							if (id == 32) {
								this.savedIndex = this.infoPanel.getSelectedIndex();
							} else if (id != 41 && id != 42) {
								if (id == 47 && menuLevel > 6) {
									MenuView.resetMenuBounds(this.infoPanel);
								}
							} else {
								this.moveCount = this.infoPanel.getSelectedIndex();
							}
						} else {
							this.menuView.getMenu().getDecor().hideOffer(this.infoPanel);
						}
					} else {
						MenuView.resetMenuBounds(this.infoPanel);
					}
				} else {
					this.menuView.getMenu().getDecor().hideLevels();
				}

				// Mode 2 marks a back move, so the parent reopens with this node's row
				// highlighted; any other mode starts the next node at row 0.
				if (mode == 2) {
					this.selectedIndex = this.indexInParent(id);
					return;
				}

				this.selectedIndex = 0;
				break;
			default:
				break;
			}
			return;
		case 69:
			return;
		case 71:
			switch (event) {
			case 0:
				// Entry modes of play: 1 resumes, 2 counts a move, resets record 1 and starts a
				// new game, 3 starts a new game and restarts the screen, and 4 and 5 set screen
				// mode 1 or 2 for the level menus.
				switch (mode) {
				case 1:
					this.gameState.setPaused(false);
					return;
				case 2:
					this.moveCount++;
					this.gameState.resetSave(1);
					addProgress(4);
					this.gameState.newGame();
					addProgress(8);
					return;
				case 3:
					this.gameState.newGame();
					addProgress(8);
					this.gameState.getScreen().restart();
					return;
				case 4:
					this.gameState.getScreen().setMode(1);
					return;
				case 5:
					this.gameState.getScreen().setMode(2);
					return;
				default:
					return;
				}
			default:
				break;
			}
			return;
		case 72:
			switch (event) {
			case 0:
				// The pause menu stops the move timer and the game before showing node 61; leaving
				// it relays out the game and resumes the timer.
				MenuFactory.getMoveBuffer().getTimer().pause();
				ScreenLayout.getInstance().unload(false);
				ScreenLayout.getInstance().layoutMenu(this.menuView.getMenu().getDecor(), this.font);
				this.buildScene(61);
				this.gameState.setPaused(true);
				return;
			case 1:
				ScreenLayout.getInstance().unloadLayout();
				ScreenLayout.getInstance().layoutGame(this.font,
						this.gameState.getScreen().getBonusManager().getLevel());
				MenuFactory.getMoveBuffer().getTimer().resume();
				break;
			default:
				break;
			}
			return;
		case 73:
			switch (event) {
			case 0:
				// Entering the purchase screen saves progress once and switches the footer to
				// purchase mode.
				if (!this.gameState.getScreen().getProgress().isSaved()) {
					this.gameState.getScreen().getProgress().save();
				}

				MenuFactory.getMoveBuffer().update();
				ScreenLayout.getInstance().reset();
				ScreenLayout.getInstance().layoutMenu(this.menuView.getMenu().getDecor(), this.font);
				this.menuView.getMenu().getDecor().showPanel(this.infoPanel);
				this.menuView.getFooter().setPurchaseMode(true);
				this.buildScene(210);
				return;
			case 1:
				MenuFactory.getMoveBuffer().update();
				MenuView.resetMenuBounds(this.infoPanel);
				this.menuView.getFooter().setPurchaseMode(false);
				break;
			default:
				break;
			}
			return;
		case 74:
			switch (event) {
			case 0:
				// The result screen stops the move timer and shows the winner text from
				// buildScene(216).
				MenuFactory.getMoveBuffer().getTimer().pause();
				ScreenLayout.getInstance().reset();
				ScreenLayout.getInstance().layoutMenu(this.menuView.getMenu().getDecor(), this.font);
				this.menuView.getMenu().getDecor().showPanel(this.infoPanel);
				this.menuView.getFooter().setResultMode(true);
				this.buildScene(216);
				return;
			case 1:
				MenuView.resetMenuBounds(this.infoPanel);
				this.menuView.getFooter().setResultMode(false);
				// The usual leave applies the winner's result and relays out the game. skipSave
				// suppresses this once, when the purchase screen follows.
				if (!this.skipSave) {
					ScreenLayout.getInstance().unloadLayout();
					ScreenLayout.getInstance().layoutGame(this.font,
							this.gameState.getScreen().getBonusManager().getLevel());
					this.gameState.getScreen().getBoard().getWinner().applyResult();
				} else {
					this.skipSave = false;
				}

				MenuFactory.getMoveBuffer().getTimer().resume();
				break;
			default:
				break;
			}
			return;
		case 81:
			switch (event) {
			case 0:
				// The sound prompt clears the header title and shows texts[15] and texts[28] in
				// the progress label.
				this.menuView.getMenu().getHeader().setTitle("");
				this.progressBar.setTitle(texts[15]);
				this.progressBar.setSubtitle(texts[28]);
				return;
			case 1:
				if (mode == 1) {
					musicPlayer.setEnabled(true);
					return;
				}
				musicPlayer.setEnabled(false);
				break;
			default:
				break;
			}
			return;
		case 82:
			switch (event) {
			case 0:
				return;
			case 1:
				// Leaving 82 with mode 1 rewrites every default record and highlights item 46 in
				// its parent.
				this.selectedIndex = this.indexInParent(46);
				if (mode == 1) {
					this.setupSaved();
					setupDefaults();
				}
				break;
			default:
				break;
			}
			return;
		case 83:
			switch (event) {
			case 0:
				this.menuView.getMenu().getDecor().showPanel(this.infoPanel);
				// The exit confirmation shows texts[34] under the label of node 45.
				this.infoPanel.setText(texts[34], "", this.font, null, 17);
				this.menuView.getMenu().setContent(this.infoPanel, this.labelFor(45));
				MenuView.initAnimations(this.infoPanel);
				return;
			case 1:
				MenuView.resetMenuBounds(this.infoPanel);
				this.selectedIndex = this.indexInParent(45);
				break;
			default:
				break;
			}
			return;
		case 91:
			switch (event) {
			case 0:
				// Resets the splash timing that tick reads.
				this.splashReady = false;
				this.splashStartTime = System.currentTimeMillis();
				this.splashProgress = 0;
				break;
			default:
				break;
			}
			return;
		default:
			break;
		}
	}

	/**
	 * Loads texts for the selected language label, stores the language in record 0 and tells the
	 * session the new language.
	 */
	private void reloadBoard() {
		this.loadTexts(this.infoPanel.getSelectedLabel(), "com/lannolor/mof", this.resourceLoader);
		this.saveDefaults();
		this.playSound(this.languageIndex(this.infoPanel.getSelectedLabel()));
	}

	/**
	 * Maps an engine language id to the session's own numbering: 1 to 2, 4 to 3, 5 to 4, 7 to 1, 8
	 * to 5, 9 to 6, 11 to 13 and 14 to 8. Other ids send nothing, and any exception from the
	 * session is swallowed.
	 */
	private void playSound(int languageId) {
		try {
			switch (languageId) {
			case 1:
				this.gameSession.setLanguage(2);
				return;
			case 4:
				this.gameSession.setLanguage(3);
				return;
			case 5:
				this.gameSession.setLanguage(4);
				return;
			case 7:
				this.gameSession.setLanguage(1);
				return;
			case 8:
				this.gameSession.setLanguage(5);
				break;
			case 9:
				this.gameSession.setLanguage(6);
				return;
			case 11:
				this.gameSession.setLanguage(13);
				return;
			case 14:
				this.gameSession.setLanguage(8);
				return;
			default:
				break;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Returns to play in sub-state 71 with mode 1, relays out the game for the current level and
	 * restarts the game screen.
	 */
	private void openShop() {
		changeState(18, 71, 1, true);
		ScreenLayout.getInstance().unloadLayout();
		ScreenLayout.getInstance().layoutGame(this.font, this.gameState.getScreen().getBonusManager().getLevel());
		this.gameState.getScreen().restart();
	}

	/**
	 * A non-null cost is kept in costText for onKey's later success message. The panel text is
	 * texts[99] with "[COST]" replaced by the cost passed in.
	 */
	private void showCostMessage(boolean shown, String cost) {
		if (cost != null) {
			this.costText = cost;
		}

		this.costShown = shown;
		String message = replace(texts[99], "[COST]", cost);
		this.infoPanel.setText(message, null, this.font, null, 65);
		this.infoPanel.setColors(-1, -1);
	}

	/**
	 * Draws the cost confirmation full screen, with the footer on top.
	 */
	private void drawCostPanel(Graphics graphics) {
		drawBackground(graphics, screenWidth, screenHeight, screenHeight, screenHeight);
		this.infoPanel.paint(graphics);
		this.menuView.getFooter().paint(graphics, this.getState(), this.getSubState());
	}

	/**
	 * Interrupts take priority over states. Any exception is printed and that frame is abandoned,
	 * so drawing carries on with the next frame.
	 */
	public final void paint(Graphics graphics) {
		try {
			switch (this.getInterrupt()) {
			case 2:
				graphics.setColor(-1);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.setColor(-16777216);
				// The pause screen draws texts[23] a third of the way down and the first softkey
				// frame at the bottom left.
				drawText(graphics, texts[23], centerX, screenHeight / 3, 17, this.font);
				softkeys.setFrame(0);
				softkeys.setPosition(1, screenHeight - softkeys.getHeight() - 1);
				softkeys.paint(graphics);
				return;
			case 3:
				graphics.setColor(-1);
				graphics.fillRect(0, 0, canvasWidth, canvasHeight);
				graphics.setColor(-65536);
				graphics.fillRect(25, 25, canvasWidth - 50, canvasHeight - 50);
				graphics.setColor(-16777216);
				drawText(graphics, texts[91], canvasCenterX, canvasHeight / 3, 17, this.font);
				return;
			case 22:
				graphics.setColor(-1);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				((GameScreen2) null).setPosition(boardLeft, boardTop);
				((GameScreen2) null).paint(graphics);
				softkeys.setFrame(0);
				softkeys.setPosition(0, screenHeight - softkeys.getHeight());
				softkeys.paint(graphics);
				return;
			default:
				if (this.lastState != this.getState() || this.lastMode != this.getInterrupt()) {
					this.lastState = this.getState();
					this.lastMode = this.getInterrupt();
				}

				switch (this.getState()) {
				case 0:
					graphics.setColor(-16777216);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					graphics.setColor(-1);
					graphics.setFont(this.font);
					graphics.drawString(texts[25], com.lannolor.agave.GameEngine.screenWidth / 2,
							com.lannolor.agave.GameEngine.screenHeight / 2, 65);
					return;
				case 11:
				case 12:
					graphics.setColor(-1);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					return;
				case 13:
					// The language screen updates and paints infoPanel on top of the menu.
					this.menuView.paint(graphics, this.getState(), this.getSubState());
					this.infoPanel.update();
					this.infoPanel.paint(graphics);
					return;
				case 14:
					switch (this.getSubState()) {
					case 81:
						this.menuView.paint(graphics, this.getState(), this.getSubState());
						this.progressBar.draw(graphics);
						return;
					case 83:
						this.menuView.paint(graphics, this.getState(), this.getSubState());
						this.infoPanel.paint(graphics);
						break;
					default:
						break;
					}
					return;
				case 15:
					switch (this.getSubState()) {
					case 91: {
						graphics.setColor(-1);
						graphics.fillRect(0, 0, screenWidth, screenHeight);
						this.splashSprite.paint(graphics);
						int progress = this.splashProgress;
						graphics.setColor(-1);
						// Each of the stripes is filled to a height of stripeHeight * progress /
						// 100; with a screen height of 320 and progress 50, that is 8 of 16
						// pixels.
						int stripeHeight = screenHeight / 20;
						// white stripes grow with the splash progress
						for (int i = 0; i < 21; ++i) {
							graphics.fillRect(0, i * stripeHeight, screenWidth, stripeHeight * progress / 100);
						}
						break;
					}
					default:
						break;
					}
					return;
				case 16:
					this.loadingScreen.paint(graphics);
					return;
				case 17:
					// An offer overlay draws the game screen and footer instead of the menu, or
					// the cost panel while the cost is shown.
					if (this.inGameMenu) {
						if (this.costShown) {
							this.drawCostPanel(graphics);
							return;
						}

						this.gameState.getScreen().paint(graphics);
						this.menuView.getFooter().paint(graphics, this.getSubState(), this.getSubState());
						return;
					}

					this.menuView.paint(graphics, this.getSubState(), this.getSubState());
					this.infoPanel.update();
					// Level menus 51 and 52 keep the panel where the decor placed it; other nodes
					// snap it back to its home position on every frame.
					if (this.getSubState() != 51 && this.getSubState() != 52) {
						this.infoPanel.setPosition(this.infoPanel.getHomeX(), this.infoPanel.getHomeY());
					}

					this.infoPanel.paint(graphics);
					this.menuView.getMenu().getDecor().paint(graphics);
					// While a request is pending, the waiting text is refreshed on every frame so
					// its dots animate.
					this.showPromptIfWaiting();
					return;
				case 18:
					switch (this.getSubState()) {
					case 69:
						this.drawBoardScene(graphics);
						return;
					case 71:
						this.menuView.getFooter().paint(graphics, this.getState(), this.getSubState());
						this.gameState.paint(graphics);
						return;
					case 72:
						this.menuView.paint(graphics, this.getState(), this.getSubState());
						this.infoPanel.paint(graphics);
						return;
					case 73:
						if (this.costShown) {
							this.drawCostPanel(graphics);
							return;
						}

						this.menuView.paint(graphics, this.getState(), this.getSubState());
						this.infoPanel.update();
						this.infoPanel.paint(graphics);
						this.showPromptIfWaiting();
						return;
					case 74:
						this.menuView.paint(graphics, this.getState(), this.getSubState());
						this.infoPanel.update();
						this.infoPanel.paint(graphics);
						break;
					default:
						break;
					}
					return;
				case 19:
					graphics.setColor(-1);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					return;
				case 21:
					graphics.setColor(-1);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					((GameScreen2) null).setPosition(boardLeft, boardTop);
					((GameScreen2) null).paint(graphics);
					softkeys.setFrame(0);
					softkeys.setPosition(0, screenHeight - softkeys.getHeight());
					softkeys.paint(graphics);
					return;
				case 26:
					this.drawBoardScene(graphics);
					return;
				default:
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	protected final void onVisibility(boolean visible) {
		// The superclass is told first; the flag is then passed on once the game state exists.
		super.onVisibility(visible);
		if (this.gameState != null) {
			this.gameState.setPaused(visible);
		}
	}

	/**
	 * Turning music on plays the track in musicState; turning it off passes -1 as the track.
	 */
	private void setMusic(boolean on) {
		if (on) {
			musicPlayer.play(this.musicState, -1, false);
			return;
		}
		musicPlayer.play(-1, -1, false);
	}

	/**
	 * Enables or disables music, starts or stops it, and rewrites the row at index with the same
	 * on/off label that labelFor builds.
	 */
	private void showMusicMessage(boolean on, int index) {
		musicPlayer.setEnabled(on);
		this.setMusic(on);
		this.infoPanel.setItemText(index,
				new StringBuffer().append(texts[15]).append(": ").append(on ? texts[16] : texts[17]).toString());
	}

	/**
	 * Quits through state 19.
	 */
	public final void onOpen() {
		changeState(19, -1, 1, false);
	}

	/**
	 * Closing during play re-enters sub-state 71 with mode 0; closing the online state returns to
	 * the main menu.
	 */
	public final void onClose() {
		switch (this.getState()) {
		case 18:
			changeState(18, 71, 0, false);
			break;
		case 26:
			changeState(17, 31, 1, true);
			return;
		default:
			break;
		}
	}

	/**
	 * Returns the stored counter from record 13, loading it on first use.
	 */
	public final int getSelectedIndex() {
		this.ensureCounter();
		return this.counter;
	}

	/**
	 * Shows the icon grid (view mode 0). titleIcon must already exist, since the state 26 enter
	 * handler creates it and the wrap width subtracts its width.
	 */
	public final void showCheckList(String message, String[] hints, int[] icons, boolean[] flags, LabeledCode[] choices) {
		this.messageVisible = false;
		this.headerImage = null;
		this.selectedFlags = flags;
		this.checkSprite = createSprite(28);
		if (message != null) {
			this.messageLines = GameScreen2.wrapText(message, screenWidth - this.titleIcon.getWidth() - 7, this.font);
		} else {
			this.messageLines = null;
		}

		this.itemHints = hints;

		try {
			// Icons are reloaded only when their count changes; with the same count the old images
			// are kept.
			if (this.pieceImages == null || this.pieceImages.length != icons.length) {
				this.pieceImages = new Image[icons.length];
				this.dimmedImages = new Image[icons.length];

				for (int i = 0; i < this.pieceImages.length; ++i) {
					// Each icon number goes through iconIds to a resource name; icon 0 loads
					// resource 17's name plus ".png" from the resource path.
					Image image = Image.createImage(new StringBuffer().append("/com/lannolor/mof/")
							.append(ResourceTable.resourceNames[this.iconIds[icons[i]]]).append(".png").toString());
					this.pieceImages[i] = image;
					this.dimmedImages[i] = tintImage(image);
				}

				// With a 40-pixel icon on a 240-wide screen, cells are 47 wide, giving 5 columns;
				// 12 icons need 12 / 5 = 2 full rows plus one for the remainder, so 3 rows.
				this.cellWidth = this.pieceImages[0].getWidth() + 7;
				this.cellHeight = this.pieceImages[0].getHeight() + 7;
				this.gridColumns = screenWidth / this.cellWidth;
				this.gridRows = this.pieceImages.length / this.gridColumns;
				if (this.pieceImages.length % this.gridColumns > 0) {
					++this.gridRows;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// checked is sized to the images, and the cursor starts at the first cell.
		this.checked = new boolean[this.pieceImages.length];
		this.cursorIndex = 0;
		this.viewMode = 0;
		this.choices = choices;
	}

	/**
	 * Shows a selectable list (view mode 1) in the full-size option panel; checked gets one flag
	 * per item.
	 */
	public final void showList(String message, String[] items, LabeledCode[] choices) {
		this.headerImage = null;
		this.messageVisible = false;
		this.optionPanel.setSize(this.panelX, this.panelY);
		if (message != null) {
			this.messageLines = GameScreen2.wrapText(message, screenWidth - this.titleIcon.getWidth() - 7, this.font);
		} else {
			this.messageLines = null;
		}

		this.optionPanel.setItems(items, null, this.font, null, 1);
		this.viewMode = 1;
		this.choices = choices;
		this.checked = new boolean[this.optionPanel.getItems().length];
	}

	/**
	 * Shows text with an optional image on top (view mode 4). Views without a selection have no
	 * checked array.
	 */
	public final void showImageText(String message, String text, String imageData, LabeledCode[] choices) {
		this.headerImage = null;
		if (message != null) {
			this.messageLines = GameScreen2.wrapText(message, screenWidth - this.titleIcon.getWidth() - 7, this.font);
		} else {
			this.messageLines = null;
		}

		this.messageVisible = false;
		this.viewMode = 4;
		// A decoded image shrinks the panel by the image height plus 7 pixels, so the two fit
		// together.
		if (imageData != null && imageData.length() > 0) {
			this.headerImage = decodeImage(imageData);
			this.optionPanel.setSize(this.panelX, this.panelY - this.headerImage.getHeight() - 7);
		} else {
			this.optionPanel.setSize(this.panelX, this.panelY);
		}

		this.optionPanel.setText(text, null, this.font, null, 4);
		this.choices = choices;
		this.checked = null;
	}

	/**
	 * Shows a ranking table (view mode 5) with rank, name and score cells in each row.
	 */
	public final void showRanking(String message, int ownIndex, String[] ranks, String[] names, String[] scores,
			LabeledCode[] choices) {
		this.headerImage = null;
		if (message != null) {
			this.messageLines = GameScreen2.wrapText(message, screenWidth - this.titleIcon.getWidth() - 7, this.font);
		} else {
			this.messageLines = null;
		}

		this.messageVisible = false;
		this.viewMode = 5;
		this.optionPanel.setSize(this.panelX, this.panelY);
		// one extra dotted row separates a player's own entry when it is not adjacent
		ItemRow[] rows = new ItemRow[names.length > ownIndex + 2
				? (ranks[ownIndex].equals(String.valueOf(ownIndex + 1)) ? names.length : names.length + 1)
				: names.length];
		int source = 0;

		for (int i = 0; i < rows.length; ++i) {
			// The filler goes in at row ownIndex and uses no name, so source lags i by one from
			// then on: rows 5 to 10 show names 4 to 9.
			if (rows.length > names.length && i == ownIndex) {
				StringBuffer dots = new StringBuffer(".");
				// Adds dots until the string is at least three quarters of the row width.
				while (this.font.stringWidth(dots.toString()) < this.optionPanel.getRowWidth() * 3 >> 2) {
					dots.append('.');
				}

				TextItem filler;
				(filler = new TextItem(dots.toString(), 1, this.font, null, 100)).setWidth(1);
				rows[i] = new ItemRow(this.optionPanel.getRowWidth(), new Animatable[] { filler });
			} else {
				TextItem rankItem = new TextItem(ranks[source], 1, this.font, null, 20);
				TextItem nameItem = new TextItem(names[source], 1, this.font, null, 45);
				TextItem scoreItem = new TextItem(scores[source], 1, this.font, null, 35);
				rankItem.setWidth(4);
				nameItem.setWidth(4);
				scoreItem.setWidth(8);
				++source;
				rows[i] = new ItemRow(this.optionPanel.getRowWidth(),
						new Animatable[] { rankItem, nameItem, scoreItem });
			}
		}

		this.optionPanel.setRows(rows, 3);
		this.choices = choices;
		this.checked = null;
	}

	/**
	 * Shows a numeric input view (view mode 6). choices must hold at least two entries, because
	 * the first two become the form's OK and CANCEL commands.
	 */
	public final void showInput(String message, String label, String text, LabeledCode[] choices,
			String key) {
		this.headerImage = null;
		this.messageVisible = false;
		this.viewMode = 6;
		this.fieldKeys = new String[] { key };
		this.form = new Form("");
		// At most 20 characters, centred.
		this.inputField = new TextField(label, "", 20, TextField.DECIMAL);
		this.inputField.setLayout(Item.LAYOUT_CENTER);
		this.form.append(this.inputField);
		this.form.addCommand(new Command(choices[0].label, Command.OK, 0));
		this.form.addCommand(new Command(choices[1].label, Command.CANCEL, 1));
		this.form.setCommandListener(this);
		if (message != null) {
			this.messageLines = GameScreen2.wrapText(message, screenWidth - this.titleIcon.getWidth() - 7, this.font);
		} else {
			this.messageLines = null;
		}

		// The panel loses two text lines of height to leave room for the input line that
		// drawBoardScene draws above it.
		this.optionPanel.setSize(this.panelX, this.panelY - (this.font.getHeight() << 1));
		this.optionPanel.setText(text, null, this.font, null, 4);
		this.choices = choices;
		this.checked = null;
	}

	/**
	 * Shows a native form (view mode 3) at once, built from the first four field slots: name,
	 * password, extra text and one checkbox. Slots past the fourth are skipped.
	 */
	public final void showForm(String title, String[] labels, String[] values, int[] fields, LabeledCode[] choices,
			String[] keys) {
		this.headerImage = null;
		this.messageVisible = false;
		this.viewMode = 3;
		this.fieldKeys = keys;
		this.form = new Form(title);

		for (int i = 0; i < fields.length; ++i) {
			switch (i) {
			case 0:
				this.nameField = new TextField(labels[i], values[i], 50, TextField.ANY);
				this.form.append(this.nameField);
				break;
			case 1:
				// The other text fields allow any text up to 50 characters.
				this.passwordField = new TextField(labels[i], values[i], 50, TextField.PASSWORD);
				this.form.append(this.passwordField);
				break;
			case 2:
				this.extraField = new TextField(labels[i], values[i], 50, TextField.ANY);
				this.form.append(this.extraField);
				break;
			case 3:
				this.optionGroup = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
				this.optionGroup.append(labels[i], null);
				// The checkbox starts selected only when its value is the string "true".
				this.optionGroup.setSelectedIndex(0, values[i].equals(String.valueOf(true)));
				this.form.append(this.optionGroup);
				break;
			default:
				break;
			}
		}

		this.choices = choices;
		if (this.choices != null) {
			for (int i = 0; i < this.choices.length; ++i) {
				// Choices 101, 102 and 103 become OK, CANCEL and BACK commands. Any other code
				// becomes ITEM. The command priority is the choice index.
				int commandType = Command.ITEM;
				switch (this.choices[i].code) {
				case 101:
					commandType = Command.OK;
					break;
				case 102:
					commandType = Command.CANCEL;
					break;
				case 103:
					commandType = Command.BACK;
					break;
				default:
					break;
				}

				this.form.addCommand(new Command(this.choices[i].label, commandType, i));
			}
		}

		this.form.setCommandListener(this);
		Main.getInstance().setView(this.form);
		this.checked = null;
	}

	/**
	 * Command types follow the MIDP constants: 2 is BACK, 3 is CANCEL and 4 is OK.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		switch (command.getCommandType()) {
		case 2:
		case 3:
			switch (this.viewMode) {
			case 3:
			case 8:
				Main.getInstance().setView(Main.getInstance().getMainView());
				// Command.CANCEL is the command created for choice 102
				if (command.getCommandType() == 3) {
					this.gameSession.sendAction(102);
					return;
				}
				this.gameSession.sendAction(103);
				return;
			case 6:
				// Cancelling the input form clears the field and returns to the main view without
				// sending anything.
				this.inputField.setString("");
				Main.getInstance().setView(Main.getInstance().getMainView());
				return;
			default:
				return;
			}
		case 4:
			switch (this.viewMode) {
			// This branch needs four fieldKeys and all four fields, so showForm must have been
			// given at least four fields.
			case 3: {
				Hashtable values;
				(values = new Hashtable()).put(this.fieldKeys[0], this.nameField.getString());
				values.put(this.fieldKeys[1], this.passwordField.getString());
				values.put(this.fieldKeys[2], this.extraField.getString());
				values.put(this.fieldKeys[3], String.valueOf(this.optionGroup.isSelected(0)));
				Main.getInstance().setView(Main.getInstance().getMainView());
				this.gameSession.sendAction(101, values);
				break;
			}
			case 6:
				// OK on the input form only returns to the main view; the value stays in
				// inputField and is sent when key 89 is pressed.
				Main.getInstance().setView(Main.getInstance().getMainView());
				return;
			case 8: {
				Hashtable values;
				(values = new Hashtable()).put(this.fieldKeys[0], ((TextField) null).getString());
				Main.getInstance().setView(Main.getInstance().getMainView());
				this.gameSession.sendAction(101, values);
				return;
			}
			default:
				break;
			}
			return;
		default:
			break;
		}
	}

	/**
	 * Shows a centred, started spinner (view mode 7). In this mode keys act only while a message
	 * box is up.
	 */
	public final void showProgress(String text, LabeledCode[] choices) {
		this.messageVisible = false;
		this.headerImage = null;
		this.spinner = new AnimatedLabel(screenWidth >> 1, screenHeight >> 1, text, this.font, null);
		this.spinner.style = 1;
		this.spinner.setAlignment(3);
		this.spinner.start();
		this.viewMode = 7;
		this.choices = choices;
	}

	/**
	 * Needs showProgress to have run first, since the spinner is created there.
	 */
	public final void setProgress(int progress) {
		this.spinner.setProgress(progress);
	}

	/**
	 * Lays the message over the current view without changing viewMode.
	 */
	public final void showText(String text, LabeledCode[] choices) {
		this.listPanel.setText(text, null, this.font, null, 4);
		this.messageVisible = true;
		this.choices = choices;
	}

	/**
	 * Asks the platform to open the URL; a ConnectionNotFoundException is printed and reported as
	 * false.
	 */
	public final boolean validateInput(String url) {
		try {
			return super.openUrl(url);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Receives the status of the last session request, where 1 means success. In state 26 every
	 * status is ignored. Elsewhere a pending purchase or activation is settled first; otherwise a
	 * success after an input submission or any failure is handled below.
	 */
	public final void onKey(int status) {
		if (this.getState() == 26) {
			if (status == 1) {
				return;
			}
		} else {
			this.lastStatus = status;
			if (this.waitingPurchase) {
				this.waitingPurchase = false;
				this.menuView.getFooter().setBusy(false);
				BonusManager bonuses = this.gameState.getScreen().getBonusManager();
				// A successful purchase unlocks the pending level and shows texts[77] plus the
				// cost message. A failed one shows texts[98]. The bonus state is refreshed either
				// way.
				if (this.lastStatus == 1) {
					bonuses.unlock(this.pendingOption);
					bonuses.refresh();
					this.showSplashText(new StringBuffer().append(texts[77]).append(" ")
							.append(replace(texts[97], "[COST]", this.costText)).toString());
					return;
				}

				String message = texts[98];
				bonuses.refresh();
				this.showSplashText(message);
				return;
			}

			if (this.waitingOnline) {
				this.waitingOnline = false;
				this.menuView.getFooter().setBusy(false);
				Account account = MenuFactory.getMoveBuffer();
				if (this.lastStatus == 1) {
					account.refresh();
					// A successful activation also resets the stored counter to zero.
					this.onSelect();
					this.showPrompt(replace(texts[97], "[COST]", this.costText));
					return;
				}

				String message = texts[98];
				account.refresh();
				this.showPrompt(message);
				return;
			}

			// A success after an input submission shows texts[81] with a single button; any status
			// other than 1 moves to state 21.
			if (status == 1) {
				if (this.hasInput && status == 1) {
					this.messageDismissed = true;
					this.showText(texts[81], null);
					return;
				}
			} else {
				new StringBuffer().append("Status = ").append(status).toString();
				changeState(21, 104, 0, false);
			}
		}
	}

	/**
	 * Reports whether the current view offers the given choice code; null or empty choices give
	 * false.
	 */
	private boolean hasChoice(int code) {
		if (this.choices != null && this.choices.length > 0) {
			for (int i = 0; i < this.choices.length; ++i) {
				if (this.choices[i].code == code) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Draws the online views: a title strip with the icon, then the content for viewMode, then an
	 * optional message box and the choice buttons.
	 */
	private void drawBoardScene(Graphics graphics) {
		graphics.setColor(-15812382);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(-16739647);
		graphics.fillRect(0, 0, screenWidth, this.titleIcon.getHeight());
		this.titleIcon.setPosition(screenWidth - this.titleIcon.getWidth() - screenWidth / 20,
				this.titleIcon.getHeight() / 5);
		this.titleIcon.paint(graphics);
		switch (this.viewMode) {
		case 0:
			for (int i = 0; i < this.pieceImages.length; ++i) {
				// Cells are centred as a block. With a 240-wide screen, 5 columns and 47-wide
				// cells, the left edge is (240 - 235 + 7) / 2 = 6, and cell 7 sits at 6 + 2 * 47 =
				// 100.
				int x = (screenWidth - this.gridColumns * this.cellWidth + 7) / 2 + i % this.gridColumns * this.cellWidth;
				int y = (screenHeight - this.gridRows * this.cellHeight + 7) / 2
						+ i / this.gridColumns * this.cellHeight;
				if (this.cursorIndex == i) {
					graphics.setColor(-16739647);
					// The highlight is 3 pixels larger than the icon on each side, because the
					// cell size includes 7 pixels of spacing.
					graphics.fillRect(x - 3, y - 3, this.cellWidth + 6 - 7, this.cellHeight + 6 - 7);
					graphics.drawImage(this.pieceImages[i], x, y, 0);
				} else {
					graphics.drawImage(this.dimmedImages[i], x, y, 0);
				}
			}

			if (this.selectedFlags != null) {
				for (int i = 0; i < this.pieceImages.length; ++i) {
					int x = (screenWidth - this.gridColumns * this.cellWidth + 7) / 2
							+ i % this.gridColumns * this.cellWidth;
					int y = (screenHeight - this.gridRows * this.cellHeight + 7) / 2
							+ i / this.gridColumns * this.cellHeight;
					if (this.selectedFlags[i]) {
						// The check sprite uses frame 0 on the cursor cell and frame 1 elsewhere,
						// and sits in the cell's bottom-right corner.
						this.checkSprite.setFrame(this.cursorIndex == i ? 0 : 1);
						this.checkSprite.setPosition(x + this.cellWidth - this.checkSprite.getWidth(),
								y + this.cellHeight - this.checkSprite.getHeight());
						this.checkSprite.paint(graphics);
					}
				}
			}

			graphics.setColor(-1);

			// A view shown with no message has no lines.
			for (int i = 0; this.messageLines != null && i < this.messageLines.length; ++i) {
				drawText(graphics, this.messageLines[i], 5, 1 + i * (this.font.getHeight() + 1), 20, this.font);
			}

			if (this.itemHints != null) {
				drawText(graphics, this.itemHints[this.cursorIndex], screenWidth >> 1,
						screenHeight - this.font.getHeight() - 1, 17, this.font);
			}
			break;
		case 1:
		case 2:
		case 4:
		case 5:
			// The panel is centred horizontally below the header, and also below the image plus 7
			// pixels when there is one.
			if (this.headerImage != null) {
				this.optionPanel.setPosition(screenWidth - this.optionPanel.getWidth() >> 1,
						this.headerHeight + this.headerImage.getHeight() + 7);
			} else {
				this.optionPanel.setPosition(screenWidth - this.optionPanel.getWidth() >> 1, this.headerHeight);
			}

			graphics.setColor(-1);

			// A view shown with no message has no lines.
			for (int i = 0; this.messageLines != null && i < this.messageLines.length; ++i) {
				drawText(graphics, this.messageLines[i], 5, 1 + i * (this.font.getHeight() + 1), 20, this.font);
			}

			if (this.headerImage != null) {
				graphics.drawImage(this.headerImage, screenWidth - this.headerImage.getWidth() >> 1,
						this.headerHeight, 0);
			}

			this.optionPanel.paint(graphics);
			break;
		case 6:
			this.optionPanel.setPosition(screenWidth - this.optionPanel.getWidth() >> 1,
					this.headerHeight + 2 * this.font.getHeight());
			// The input view draws inputField's current text centred in a strip half a line below
			// the header.
			graphics.setColor(-16739647);
			graphics.fillRect(0, this.headerHeight + this.font.getHeight() / 2 - 1, screenWidth,
					this.font.getHeight() + 2);
			graphics.setColor(-1);
			drawText(graphics, this.inputField.getString(), screenWidth >> 1,
					this.headerHeight + this.font.getHeight() / 2, 17, this.font);

			// A view shown with no message has no lines.
			for (int i = 0; this.messageLines != null && i < this.messageLines.length; ++i) {
				drawText(graphics, this.messageLines[i], 5, 1 + i * (this.font.getHeight() + 1), 20, this.font);
			}

			this.optionPanel.paint(graphics);
			break;
		case 7:
			graphics.setColor(-1);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			this.spinner.setCenter(screenWidth >> 1, screenHeight >> 1);
			this.spinner.animateKnob();
			this.spinner.paintWidget(graphics);
			break;
		default:
			break;
		}

		if (this.messageVisible || this.messageDismissed) {
			// The box spans the message panel plus the softkey height plus 2 pixels, and sits at
			// the bottom of the screen.
			int boxHeight = this.listPanel.getHeight() + softkeys.getHeight() + 2;
			graphics.setColor(-16739647);
			graphics.fillRect(0, screenHeight - boxHeight, screenWidth, boxHeight);
			graphics.setColor(-1);
			graphics.drawRect(0, screenHeight - boxHeight, screenWidth - 1, boxHeight - 1);
			this.listPanel.setPosition(screenWidth - this.listPanel.getWidth() >> 1,
					screenHeight - this.listPanel.getHeight() - softkeys.getHeight());
			this.listPanel.paint(graphics);
			// A dismissed message shows only the first button frame and skips the choice buttons.
			if (this.messageDismissed) {
				this.buttonSprite.setFrame(0);
				this.buttonSprite.setPosition(0, screenHeight - this.buttonSprite.getHeight());
				this.buttonSprite.paint(graphics);
				return;
			}
		}

		if (this.choices != null) {
			for (int i = 0; i < this.choices.length; ++i) {
				// Each code has its own frame and place: 101, 106 and 107 share the bottom-left
				// corner, 102 and 103 the bottom-right, and 105 and 104 sit at one quarter and
				// three quarters of the width.
				switch (this.choices[i].code) {
				case 101:
					this.buttonSprite.setFrame(0);
					this.buttonSprite.setPosition(1, screenHeight - this.buttonSprite.getHeight() - 1);
					break;
				case 102:
					this.buttonSprite.setFrame(1);
					this.buttonSprite.setPosition(screenWidth - this.buttonSprite.getWidth() - 1,
							screenHeight - this.buttonSprite.getHeight() - 1);
					break;
				case 103:
					this.buttonSprite.setFrame(2);
					this.buttonSprite.setPosition(screenWidth - this.buttonSprite.getWidth() - 1,
							screenHeight - this.buttonSprite.getHeight() - 1);
					break;
				case 104:
					this.buttonSprite.setFrame(5);
					this.buttonSprite.setPosition(screenWidth * 3 / 4 - this.buttonSprite.getWidth(),
							screenHeight - this.buttonSprite.getHeight() - 1);
					break;
				case 105:
					this.buttonSprite.setFrame(4);
					this.buttonSprite.setPosition(screenWidth / 4, screenHeight - this.buttonSprite.getHeight() - 1);
					break;
				case 106:
					this.buttonSprite.setFrame(6);
					this.buttonSprite.setPosition(1, screenHeight - this.buttonSprite.getHeight() - 1);
					break;
				case 107:
					this.buttonSprite.setFrame(3);
					this.buttonSprite.setPosition(1, screenHeight - this.buttonSprite.getHeight() - 1);
					break;
				default:
					break;
				}

				this.buttonSprite.paint(graphics);
			}

			// View mode 2 adds a centred button while no message is up; the input view adds a
			// different centred frame.
			if (this.viewMode == 2 && !this.messageVisible && !this.messageDismissed) {
				this.buttonSprite.setFrame(0);
				this.buttonSprite.setPosition(screenWidth - this.buttonSprite.getWidth() >> 1,
						screenHeight - this.buttonSprite.getHeight() - 1);
				this.buttonSprite.paint(graphics);
				return;
			}

			if (this.viewMode == 6 && !this.messageVisible) {
				this.buttonSprite.setFrame(7);
				this.buttonSprite.setPosition(screenWidth - this.buttonSprite.getWidth() >> 1,
						screenHeight - this.buttonSprite.getHeight() - 1);
				this.buttonSprite.paint(graphics);
			}
		}
	}

	/**
	 * Decodes the string with ImageCodec and builds a PNG-style image from the bytes; any failure
	 * is printed and gives null.
	 */
	private static Image decodeImage(String data) {
		Image image = null;

		try {
			ByteArrayInputStream stream;
			image = Image.createImage(stream = new ByteArrayInputStream(ImageCodec.decode(data)));
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return image;
	}

	/**
	 * Builds an opaque copy at half brightness. For example, a pixel with red 200, green 100 and
	 * blue 50 becomes 100, 50 and 25.
	 */
	private static Image tintImage(Image image) {
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		// halve every colour channel and force full opacity
		for (int i = 0; i < pixels.length; ++i) {
			int red = pixels[i] >> 16 & 0xFF;
			int green = pixels[i] >> 8 & 0xFF;
			int blue = pixels[i] & 0xFF;

			// Subtracting 16777216 from the shifted red in 32-bit arithmetic sets the top byte to
			// 0xFF, so every result pixel is fully opaque.
			pixels[i] = ((red * 50 / 100 << 16) - 16777216) + (green * 50 / 100 << 8) + blue * 50 / 100;
		}

		return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), false);
	}

	/**
	 * These static accessors let other classes in the package reach the shared panel and menu
	 * view.
	 */
	static GameScreen2 getInfoPanel(CheckersGame game) {
		return game.infoPanel;
	}

	static TextRenderer getMenuView(CheckersGame game) {
		return game.menuView;
	}
}
