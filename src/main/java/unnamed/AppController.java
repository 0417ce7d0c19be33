/*
 * Central controller kept as a lazily built singleton. Its constructor opens the "wraprms" record
 * store, creates the UpdateManager session with a back-reference to itself, selects language 1 and
 * loads profile 1. tick runs once per cycle: on its first call it starts request 15 and blocks
 * until stopWaiting clears the reply flag, then feeds records 1 to 3 into the session and picks
 * the next screen state. handleKey, handleSelection and handleFormInput switch on the session's
 * current state, move it with setState, keep a follow-up state in nextState and mark requests
 * through pendingKind. The package-level static accessors expose and reset controller fields such
 * as the cooldown and the sending and waiting flags.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.lannolor.agave.Managers;
import com.lannolor.agave.Profile;
import com.lannolor.agave.ProfileManager;
import com.lannolor.agave.RecordStorage;

/**
 * Singleton controller that routes key, selection and form events to the
 * session's screen states and sends score and verification requests.
 */
public final class AppController {
	/**
	 * Maps a numeric language id, stored as its decimal string, to a two-letter language code.
	 * setLanguage and the number form pass that code to UpdateManager.indexOfLang, and an id
	 * outside 1 to 14 looks up null.
	 */
	static final Hashtable languageCodes = new Hashtable();

	static {
		AppController.languageCodes.put(String.valueOf(1), "en");
		AppController.languageCodes.put(String.valueOf(2), "de");
		AppController.languageCodes.put(String.valueOf(3), "it");
		AppController.languageCodes.put(String.valueOf(4), "es");
		AppController.languageCodes.put(String.valueOf(5), "ar");
		AppController.languageCodes.put(String.valueOf(6), "fr");
		AppController.languageCodes.put(String.valueOf(7), "nl");
		AppController.languageCodes.put(String.valueOf(8), "pt");
		AppController.languageCodes.put(String.valueOf(9), "vi");
		AppController.languageCodes.put(String.valueOf(10), "id");
		AppController.languageCodes.put(String.valueOf(11), "ms");
		AppController.languageCodes.put(String.valueOf(12), "th");
		AppController.languageCodes.put(String.valueOf(13), "ru");
		AppController.languageCodes.put(String.valueOf(14), "pl");
	}

	/**
	 * Shared "wraprms" store: record 0 receives the serialized settings, and tick reads records 1
	 * to 3 back. EventLog writes its record 8 to a store of the same name.
	 */
	private RecordStorage recordStore;
	private Listener contacts;
	private ResultHandler display;
	private UpdateManager session;
	/**
	 * Null until set through setPendingNumber; only the static accessors touch it.
	 */
	private String pendingNumber = null;
	private int languageId;

	/**
	 * Set to 1 in the constructor and passed as the last argument to every startRequest call.
	 */
	private int startState;
	private int currentMode;
	/**
	 * True until the first tick has started request 15.
	 */
	private boolean firstRun;
	/**
	 * While true, tick never moves to state 61; changed only through setOffline.
	 */
	private boolean offline;
	/**
	 * volatile so the polling loop in tick sees the false written by stopWaiting from another
	 * thread; until stopWaiting runs, the first tick does not return.
	 */
	private volatile boolean waitingForReply = false;

	private ProfileManager rmsManager;
	private Profile profile;

	/**
	 * Set true by sendRequest and sendVerifyRequest, and reset by the number form and
	 * clearSending.
	 */
	private boolean sending = false;

	/**
	 * Counts ticks: tick decrements it on every call, resetCooldown sets it to 2, and state 61 is
	 * chosen only while it is 0 or less. Example: after a reset, the next tick sees 2 and leaves
	 * 1, the following one sees 1 and leaves 0, and the third sees 0 and may choose 61.
	 */
	private int cooldown;

	// --- Singleton ---

	private static AppController instance = null;

	/**
	 * Builds the controller on the first call; the constructor does not read its two arguments.
	 */
	public static AppController getInstance() {
		if (AppController.instance == null)
			AppController.instance = new AppController(1, 1);

		return AppController.instance;
	}

	// --- Constructor ---

	private AppController(int startMode, int state) {
		this.recordStore = new RecordStorage("wraprms", (byte) 0);
		this.firstRun = true;
		this.offline = false;
		this.cooldown = 0;
		// The session gets this controller while it is still being built, so the fields assigned
		// below are still at their defaults if the UpdateManager constructor reads them.
		this.session = new UpdateManager(this);
		this.startState = 1;

		// setLanguage needs the session created above; a failure is only printed and leaves
		// languageId at 0.
		try { this.setLanguage(1); } catch (Exception e) { e.printStackTrace(); }

		this.rmsManager = Managers.getProfileManager();
		this.currentMode = 1;

		// A failure leaves profile null, and getProfile then returns null.
		try { this.profile = this.rmsManager.getProfile(1); } catch (Exception e) { e.printStackTrace(); }
	}

	// --- Tick ---

	public final void tick() {
		// Record a "tq" event
		EventLog.getInstance().logEvent("tq");

		// On the first run, start request 15 and wait for its reply
		if (this.firstRun) {
			this.session.pendingKind = 15;
			// Raised before the request starts, so a reply that arrives at once and calls
			// stopWaiting cannot be overwritten, which would leave the loop waiting forever.
			this.waitingForReply = true;
			UpdateManager.startRequest(this.session,
					(String) this.session.settings.get("updatelink"),
					UpdateManager.buildRequestParams(this.session, 15), 15, this.startState);
			// Cleared before the wait, so later ticks skip this block even when the wait ends
			// through an exception.
			this.firstRun = false;

			// Block until the reply flag is cleared
			try {
				// Polls every 250 ms; an interrupt ends the wait early, with only a printed trace.
				while (this.waitingForReply) {
					Thread.sleep(250L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Feed stored records 1-3 back into the session
		try {
			// Records 1, 2 and 3 are each passed to parseUserIds as UTF-8 bytes when non-empty; a
			// null or empty record is skipped, and an exception abandons the records after it.
			String uid1 = this.recordStore.read(1);
			if (uid1 != null && uid1.length() > 0) {
				byte[] b = uid1.getBytes("UTF-8");
				UpdateManager.parseUserIds(this.session, b);
			}

			String uid2 = this.recordStore.read(2);
			if (uid2 != null && uid2.length() > 0) {
				byte[] b = uid2.getBytes("UTF-8");
				UpdateManager.parseUserIds(this.session, b);
			}

			String uid3 = this.recordStore.read(3);
			if (uid3 != null && uid3.length() > 0) {
				byte[] b = uid3.getBytes("UTF-8");
				UpdateManager.parseUserIds(this.session, b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Determine the next state
		if (this.session.needsOperator && !this.session.hasOperator) {
			// A required operator is still missing, so operator selection (7) is shown with the
			// main menu as its follow-up, and the update checks are skipped.
			this.session.nextState = 1;
			this.session.setState(7, 0, 0);
		} else {
			// The main menu is set first and may be replaced just below.
			this.session.setState(1, 0, 0);
			if (this.session.requestPending) {
				// loadRmsList runs before shouldUpdate is tested.
				UpdateManager.loadRmsList(this.session);
				if (this.session.shouldUpdate) {
					// The update prompt (53) goes on to 61 only when the cooldown has run out and
					// the app is not offline; otherwise it returns to the main menu.
					if (this.cooldown <= 0 && !this.offline)
						this.session.nextState = 61;
					else
						this.session.nextState = 1;

					this.session.setState(53, 0, 0);
				}
			} else if (this.cooldown <= 0 && !this.offline) {
				// With no pending request, state 61 is shown directly under the same cooldown and
				// offline rule.
				this.session.setState(61, 0, 0);
			}
		}

		// Decremented on every tick, including the first, so without a reset it keeps falling
		// below 0.
		--this.cooldown;
	}

	// --- Key handling ---

	public final void handleKey(int keyCode) {
		// Dispatches on the current screen state; a key a state does not handle changes nothing.
		switch (this.session.currentState) {

		case 1: // State 1: main menu
		case 7: // State 7: operator selection
		case 8:
			// Key 103 goes to handleSelection with an empty selection: state 7 returns to the main
			// menu when no operator is required, state 8 goes back to 7, and state 1 ignores it.
			if (keyCode == 103) {
				this.handleSelection(keyCode, new boolean[0]);
				return;
			}
			break;

		case 3:
		case 5:
		case 10:
			if (keyCode == 103) {
				this.session.setState(1, 0, 0);
				return;
			}

			// 104 raises selectionIndex and 105 lowers it, each only when isKeyAllowed agrees and
			// the index stays within 0 to selectionCount - 1. At either end the key is dropped
			// without a redraw.
			if (keyCode == 104 && this.session.isKeyAllowed(keyCode)) {
				if (this.session.selectionIndex >= this.session.selectionCount - 1) {
					break;
				}
				++this.session.selectionIndex;
			} else if (keyCode == 105 && this.session.isKeyAllowed(keyCode)) {
				if (this.session.selectionIndex <= 0) {
					break;
				}
				--this.session.selectionIndex;
			} else {
				// 106 asks the contacts listener to validate the current input and then open it,
				// so setContacts must have been called before.
				if (keyCode != 106 || !this.session.isKeyAllowed(keyCode)) {
					break;
				}
				if (this.contacts.validateInput(this.session.inputValue)) {
					this.contacts.onOpen();
				}
			}
			// Re-entering the same state redraws it with the changed selection.
			this.session.setState(this.session.currentState, 0, 0);
			break;

		case 6: // State 6: number input
			// When the number form was opened from state 16, only 101 reopens it; otherwise 103
			// returns to the main menu.
			switch (this.session.previousState) {
			case 16:
				if (keyCode == 101) {
					this.session.setState(6, 0, 0);
					return;
				}
				break;
			default:
				if (keyCode == 103)
					this.session.setState(1, 0, 0);
				break;
			}
			break;

		case 11:
			if (keyCode == 103) {
				this.session.setState(1, 0, 0);
				return;
			}
			break;

		case 50:
		case 51:
			if (keyCode == 101) {
				// In states 50 and 51, 101 continues to nextState, but a missing required operator
				// sends the user to 7 first. For targets 5 and 10 the list must be non-empty;
				// otherwise the current state is saved in nextState and 59 is shown, so confirming
				// there comes back here.
				if (this.session.needsOperator && !this.session.hasOperator) {
					this.session.setState(7, 0, 0);
					return;
				}
				switch (this.session.nextState) {
				case 5:
					if (this.session.rankings != null && this.session.rankings.size() > 0) {
						this.session.setState(5, 0, 0);
						return;
					}
					this.session.nextState = this.session.currentState;
					this.session.setState(59, 0, 0);
					return;
				case 10:
					if (this.session.gameItems != null && this.session.gameItems[0] != null) {
						this.session.setState(10, 0, 0);
						return;
					}
					this.session.nextState = this.session.currentState;
					this.session.setState(59, 0, 0);
					return;
				default:
					this.session.setState(this.session.nextState, 0, 0);
					return;
				}
			}
			break;

		case 52:
			// State 52 uses 102 for the same continuation as states 50 and 51, while 101 goes to
			// state 14.
			if (keyCode == 102) {
				if (this.session.needsOperator && !this.session.hasOperator) {
					this.session.setState(7, 0, 0);
					return;
				}
				switch (this.session.nextState) {
				case 5:
					if (this.session.rankings != null && this.session.rankings.size() > 0) {
						this.session.setState(5, 0, 0);
						return;
					}
					this.session.nextState = this.session.currentState;
					this.session.setState(59, 0, 0);
					return;
				case 10:
					if (this.session.gameItems != null && this.session.gameItems[0] != null) {
						this.session.setState(10, 0, 0);
						return;
					}
					this.session.nextState = this.session.currentState;
					this.session.setState(59, 0, 0);
					return;
				default:
					this.session.setState(this.session.nextState, 0, 0);
					return;
				}
			}
			if (keyCode == 101) {
				this.session.setState(14, 0, 0);
				return;
			}
			break;

		case 53:
		case 54:
			// 102 continues to the nextState set by tick or the main menu; 101 sets pendingKind 11
			// and shows state 9, leaving nextState unchanged.
			if (keyCode == 102) {
				this.session.setState(this.session.nextState, 0, 0);
			} else if (keyCode == 101) {
				this.session.pendingKind = 11;
				this.session.setState(9, 0, 0);
			}
			break;

		case 55:
			if (keyCode == 102) {
				// State 55 is entered with nextState 10, so the game items are checked here before
				// state 10 is opened.
				if (this.session.gameItems != null && this.session.gameItems[0] != null)
					this.session.setState(10, 0, 0);
				else {
					this.session.nextState = this.session.currentState;
					this.session.setState(59, 0, 0);
				}
			} else if (keyCode == 101) {
				this.session.pendingKind = 11;
				this.session.setState(9, 0, 0);
			}
			break;

		case 56:
			if (keyCode == 102) {
				// State 56 is entered with nextState 5, so the rankings must be non-empty before
				// state 5 is opened.
				if (this.session.rankings != null && this.session.rankings.size() > 0)
					this.session.setState(5, 0, 0);
				else {
					this.session.nextState = this.session.currentState;
					this.session.setState(59, 0, 0);
				}
			} else if (keyCode == 101) {
				this.session.pendingKind = 11;
				this.session.setState(9, 0, 0);
			}
			break;

		case 58:
			if (keyCode == 101) {
				// Unlike states 50 to 52, this branch leaves nextState unchanged before showing
				// 59, so confirming in 59 opens that target without the non-empty check.
				switch (this.session.nextState) {
				case 5:
					if (this.session.rankings != null && this.session.rankings.size() > 0) {
						this.session.setState(5, 0, 0);
						return;
					}
					this.session.setState(59, 0, 0);
					return;
				case 10:
					if (this.session.gameItems != null && this.session.gameItems[0] != null) {
						this.session.setState(10, 0, 0);
						return;
					}
					this.session.setState(59, 0, 0);
					return;
				default:
					this.session.setState(this.session.nextState, 0, 0);
					return;
				}
			}
			break;

		case 59:
			if (keyCode == 101) {
				// Returns to the state saved in nextState before 59 was shown.
				this.session.setState(this.session.nextState, 0, 0);
				return;
			}
			break;

		case 61:
			if (keyCode == 101) {
				this.session.setState(1, 0, 0);
				return;
			}
			break;

		case 65: // Форма ввода логина, пароля и ника для tqp-сообщений.
			// Keys from the login form go through handleFormInput with an empty field table, so
			// only 103 has an effect there.
			this.handleFormInput(keyCode, new Hashtable());
			break;
		}
	}

	/**
	 * Takes the first true entry of selection as the chosen row. With none marked, selected stays
	 * -1, so a 101 in states 1, 7 and 8 needs a marked row.
	 */
	public final void handleSelection(int keyCode, boolean[] selection) {
		// Find single selected index
		int selected = -1;
		for (int i = 0; i < selection.length; i++) {
			if (selection[i]) {
				selected = i;
				break;
			}
		}

		switch (this.session.currentState) {

		case 1: // State 1: main menu with per-item selection
			if (keyCode == 101) {
				// menuCodes turns the row into an action code; a code without a case does nothing.
				switch (this.session.menuCodes[selected]) {
				case 0:
					this.session.setState(2, 0, 0);
					return;
				case 1:
					// The list starts at its first row, and loadRmsList runs before shouldUpdate
					// chooses between the update prompt and the list itself.
					this.session.selectionIndex = 0;
					UpdateManager.loadRmsList(this.session);
					if (this.session.shouldUpdate) {
						this.session.nextState = 3;
						this.session.setState(54, 0, 0);
					} else
						this.session.setState(3, 0, 0);
					return;
				case 2:
					this.session.selectionIndex = 0;
					this.session.forceSelect = true;
					UpdateManager.loadRmsList(this.session);
					if (this.session.shouldUpdate) {
						this.session.nextState = 5;
						this.session.setState(56, 0, 0);
					} else if (this.session.rankings != null && this.session.rankings.size() > 0)
						this.session.setState(5, 0, 0);
					else
						this.session.setState(59, 0, 0);
					return;
				case 3:
					this.session.setState(6, 0, 0);
					return;
				case 4:
					this.session.setState(65, 0, 0);
					break;
				case 5:
					// pendingKind 11 is set for state 9, with the main menu kept in nextState.
					this.session.nextState = this.session.currentState;
					this.session.pendingKind = 11;
					this.session.setState(9, 0, 0);
					return;
				case 6:
					this.session.selectionIndex = 0;
					UpdateManager.loadRmsList(this.session);
					if (this.session.shouldUpdate) {
						this.session.nextState = 10;
						this.session.setState(55, 0, 0);
					} else if (this.session.gameItems != null && this.session.gameItems[0] != null)
						this.session.setState(10, 0, 0);
					else
						this.session.setState(59, 0, 0);
					return;
				case 7:
					this.session.setState(4, 0, 0);
					return;
				case 8:
					// Operator selection leads back to the main menu afterwards.
					this.session.nextState = 1;
					this.session.setState(7, 0, 0);
					return;
				case 9:
					this.session.setState(11, 0, 0);
					return;
				case 10:
					// Kinds 12 and 13 both go through state 9, differing only in pendingKind.
					this.session.pendingKind = 12;
					this.session.setState(9, 0, 0);
					return;
				case 11:
					this.session.pendingKind = 13;
					this.session.setState(9, 0, 0);
					return;
				}
			}
			break;

		case 7: // State 7: operator selection
			if (keyCode == 101) {
				// The name shown at the selected row is mapped to an operator key through
				// operatorIndex, then to the Operator in operators.
				this.session.selectedOperator = (Operator) this.session.operators
						.get((String) this.session.operatorIndex.get(this.session.operatorNames[selected]));

				// If multiple sub-items, go to state 8
				if (this.session.selectedOperator.getItems().size() > 1) {
					// An operator with several items needs a second choice in state 8; with one
					// item, that item is taken at once.
					this.session.setState(8, 0, 0);
				} else {
					this.session.selectItem(this.session.selectedOperator,
							(ObjectEntry) this.session.selectedOperator.elements().nextElement());
					// Set before serializing, so the persisted record 0 carries forceoperator.
					// showProgress requires setDisplay to have been called.
					this.session.settings.put("forceoperator", "1");

					// Persist settings and start request 16
					this.recordStore.write(UpdateManager.serializeSettings(this.session), 0);
					this.display.showProgress(this.session.texts[41], null);
					// pendingKind is set before startRequest, the same order tick uses for kind
					// 15.
					this.session.pendingKind = 16;

					UpdateManager.startRequest(this.session,
							(String) this.session.settings.get("updatelink"),
							UpdateManager.buildRequestParams(this.session, 16), 16, this.startState);
					return;
				}
				return;
			}

			// 103 leaves operator selection only when the session does not require an operator.
			if (keyCode == 103 && !this.session.needsOperator) {
				this.session.setState(1, 0, 0);
				return;
			}
			break;

		case 8: // State 8: item selection for the chosen operator
			if (keyCode == 101) {
				// itemIds gives the id of the chosen row, which is looked up in the operator
				// picked in state 7.
				ObjectEntry entry = this.session.selectedOperator
						.findItem(this.session.itemIds[selected]);
				this.session.selectItem(this.session.selectedOperator, entry);
				// Set before serializing, as in the single-item path, so record 0 keeps the forced
				// operator choice.
				this.session.settings.put("forceoperator", "1");

				// Persist settings and start request 16
				this.recordStore.write(UpdateManager.serializeSettings(this.session), 0);
				this.display.showProgress(this.session.texts[41], null);
				this.session.pendingKind = 16;

				UpdateManager.startRequest(this.session,
						(String) this.session.settings.get("updatelink"),
						UpdateManager.buildRequestParams(this.session, 16), 16, this.startState);
				return;
			}

			if (keyCode == 103) {
				this.session.setState(7, 0, 0);
				return;
			}
			break;
		}
	}

	// --- Form input ---

	public final void handleFormInput(int actionCode, Hashtable formFields) {
		switch (this.session.currentState) {

		// State 6: number input
		case 6:
			switch (this.session.previousState) {

			case 16: // If previous was state 16
				break;

			default:
				// 107 submits the number form; a blank number shows state 6 again with arguments
				// 16 and 1 instead of sending.
				if (actionCode == 107) {
					Object phoneField = formFields.get("phonenumber");
					String phoneNumber = phoneField.toString();

					if (phoneNumber == null || phoneNumber.trim().length() == 0) {
						this.session.setState(6, 16, 1);
						return;
					}

					// The current language id becomes a language code and then an index into
					// menuLabels, whose entry is sent as the message text to the entered number.
					int idx = UpdateManager.indexOfLang(this.session,
							(String) AppController.languageCodes.get(String.valueOf(this.languageId)));

					// Clears any parameters left from the login form and the sending flag before
					// this send.
					UpdateManager.clearPendingParams(this.session);
					this.sending = false;
					UpdateManager.sendMessage(this.session, this.session.menuLabels[idx], phoneNumber);

					return;
				}
			}
			break;

		case 65: // Форма ввода логина, пароля и ника для tqp-сообщений.
			// 101 submits only when all three fields are present: the whole table becomes
			// pendingParams for request kind 14, shown through state 9. A missing field returns
			// without changing state.
			if (actionCode == 101) {
				Object loginField = formFields.get("tqplog");
				Object pwdField = formFields.get("tqpp");
				Object nickField = formFields.get("tqpnick");
				String tqpLogin = loginField != null ? loginField.toString() : null;
				String tqpPwd = pwdField != null ? pwdField.toString() : null;
				String tqpNick = nickField != null ? nickField.toString() : null;

				if (tqpLogin != null && tqpPwd != null && tqpNick != null) {
					this.session.pendingParams = formFields;
					this.session.pendingKind = 14;

					this.session.setState(9, 0, 0);
				}
				return;
			}

			if (actionCode == 103) {
				this.session.setState(1, 0, 0); // Возврат из формы без отправки.
			}
			break;
		}
	}

	static void logStartup() {
		EventLog.getInstance().logEvent("ap");
	}

	/**
	 * Must be set before key 106 is used in states 3, 5 and 10.
	 */
	public final void setContacts(Listener list) {
		this.contacts = list;
	}

	/**
	 * Must be set before an operator is chosen in states 7 and 8, since those paths call
	 * showProgress.
	 */
	public final void setDisplay(ResultHandler disp) {
		this.display = disp;
	}

	/**
	 * Saves the nick, takes the default route, and sends the two numbers as HS and RK in a query
	 * string to that route's address.
	 */
	public final void sendRequest(int recipient, int recipient2, String nick) {
		this.setNick(nick);
		this.session.currentRoute = this.session.routes.getDefault();

		Hashtable params = new Hashtable();
		params.put("HS", String.valueOf(recipient));
		params.put("RK", String.valueOf(recipient2));

		this.sending = true;
		UpdateManager.sendMessage(this.session,
				UpdateManager.buildQueryString(this.session, params), this.session.currentRoute.address);
	}

	public final void sendVerifyRequest(String name, String nick) {
		this.setNick(nick);
		// The route is found from the code of the contact called name, and find runs twice, so
		// name must match a contact.
		this.session.currentRoute = this.session.routes.lookup(this.session.contactIndex.find(name).code);

		Hashtable params = new Hashtable();
		params.put("VG", name);
		params.put("VQ", this.session.contactIndex.find(name).queryValue);

		this.sending = true;
		UpdateManager.sendMessage(this.session,
				UpdateManager.buildQueryString(this.session, params), this.session.currentRoute.address);
	}

	public final String getPhoneNumber() {
		// Null when the session has no contact index.
		return this.session.contactIndex != null ? this.session.contactIndex.code : null;
	}

	public final String getValue(String key) {
		// Name of the route that belongs to the contact called key.
		return this.session.routes.lookup(this.session.contactIndex.find(key).code).name;
	}

	public final String getStatusText() {
		return this.session.routes.getDefault().name;
	}

	public final String getNick() {
		return this.session.tqpNick;
	}

	public final void setNick(String nick) {
		// Null or blank nicks are ignored; otherwise the nick is trimmed, cut to 20 characters and
		// trimmed again. For example, a 25-character nick keeps its first 20, minus any trailing
		// space. It is stored in the settings and the session, record 0 is rewritten, and then the
		// session is saved.
		if (nick != null && (nick = nick.trim()).length() > 0) {
			if (nick.length() > 20) {
				nick = nick.substring(0, 20);
			}

			this.session.settings.put("nick", nick.trim());
			this.session.tqpNick = nick.trim();
			this.recordStore.write(UpdateManager.serializeSettings(this.session), 0);

			UpdateManager.saveSession(this.session);
		}
	}

	public final Contact[] getVisibleContacts() {
		// Contacts whose code has no route are left out; order follows the index enumeration.
		Vector results = new Vector();
		Enumeration contacts = this.session.contactIndex.entries();

		while (contacts.hasMoreElements()) {
			Contact item = (Contact) contacts.nextElement();

			// Include only contacts that have a route
			if (this.session.routes.lookup(item.code) != null) {
				results.addElement(item);
			}
		}

		Contact[] arr = new Contact[results.size()];
		results.copyInto(arr);
		return arr;
	}

	public final void setLanguage(int lang) {
		try {
			// An id whose code the session cannot index is rejected and languageId keeps its old
			// value.
			int idx = UpdateManager.indexOfLang(this.session,
					(String) AppController.languageCodes.get(String.valueOf(lang)));
			if (idx < 0)
				throw new Exception("Language not supported");

			this.languageId = lang;
			UpdateManager.readSharedUserId(this.session);
		} catch (Throwable t) {
			// rethrow always throws; the throw here only satisfies the compiler.
			throw rethrow(t);
		}
	}

	// --- Accessors used by the session ---

	static RecordStorage getRecordStore(AppController controller) {
		return controller.recordStore;
	}

	static String setPendingNumber(AppController controller, String pendingNumber) {
		controller.pendingNumber = pendingNumber;
		return pendingNumber;
	}

	static String getPendingNumber(AppController controller) {
		return controller.pendingNumber;
	}

	static Listener getContacts(AppController controller) {
		return controller.contacts;
	}

	static boolean setOffline(AppController controller, boolean offline) {
		controller.offline = offline;
		return offline;
	}

	static boolean stopWaiting(AppController controller) {
		// Releases the wait loop in the first tick.
		controller.waitingForReply = false;
		return false;
	}

	static UpdateManager getSession(AppController controller) {
		return controller.session;
	}

	static ResultHandler getDisplay(AppController controller) {
		return controller.display;
	}

	static int resetCooldown(AppController controller) {
		// Two more ticks must pass before tick may choose state 61 again.
		controller.cooldown = 2;
		return 2;
	}

	static void showState13(AppController controller) {
		controller.session.setState(13, 0, 1);
	}

	static int getLanguageId(AppController controller) {
		return controller.languageId;
	}

	static int getStartState(AppController controller) {
		return controller.startState;
	}

	static Profile getProfile(AppController controller) {
		return controller.profile;
	}

	static int getCurrentMode(AppController controller) {
		return controller.currentMode;
	}

	static boolean isSending(AppController controller) {
		return controller.sending;
	}

	static boolean clearSending(AppController controller) {
		controller.sending = false;
		return false;
	}

	// Throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to a type variable is unchecked and erased, so any Throwable, checked ones
		// included, leaves unchanged even though the method declares only T.
		throw (T) thrown;
	}
}
