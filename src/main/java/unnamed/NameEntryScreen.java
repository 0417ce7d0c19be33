package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import com.lannolor.agave.GameLogic;
import com.lannolor.agave.ResourceSource;
import com.lannolor.common.IWrapper;
import com.lannolor.mof.MainCanvas;

/**
 * This class provides the form for editing the player's name
 */
public final class NameEntryScreen implements CommandListener {
	private MainCanvas canvas;
	private ResourceSource store;
	/**
	 * Contains the current value of the player's name
	 */
	private String playerName;
	private boolean nameSet;
	private MovePool movePool;
	private ItemSlots bonusManager;
	public static Display display;
	private Form form;
	private TextField nameField;
	private Displayable previousDisplayable;
	private IWrapper wrapper;

	/**
	 * Initializes the name editor with a reference to the game canvas, data
	 * store accessor, the wrapper and the move pool
	 * 
	 * @param canvas
	 *            The game canvas
	 * @param store
	 *            The storage of the application
	 * @param wrapper
	 *            The wrapper that receives the new name
	 * @param movePool
	 *            The move pool whose level restarts when the name changes
	 */
	public NameEntryScreen(MainCanvas canvas, ResourceSource store,
			IWrapper wrapper, MovePool movePool) {
		this.wrapper = wrapper;
		this.canvas = canvas;
		this.store = store;

		this.movePool = movePool;

		try {
			// Read the player's name locally
			this.playerName = store.getString(7);

			// Read whether user has named him/herself or not
			this.nameSet = store.getValue(15) == 1;

			// A stored name without the flag: mark the name as set
			if (this.playerName != null && !this.playerName.equals("") && (!this.nameSet)) {
				this.nameSet = true;
				this.saveNameFlag();
			}
		} catch (IndexOutOfBoundsException exc) {
			// If the name read succeeded and only the flag read failed, playerName already holds
			// the stored value and is cleared here.
			if (this.playerName != null && !this.playerName.equals("")) {
				// Clear the name
				this.playerName = "";
				this.nameSet = false;
				this.saveName();
			} else {
				// Does not have a name
				this.nameSet = false;
			}
			// The flag is written in both branches so that slot 15 can be read on the next start.
			this.saveNameFlag();
		}

		// Build the display form
		this.buildForm();
	}

	/**
	 * Builds the GUI widget rendering the name editor
	 */
	private void buildForm() {
		// Create the form and the display objects
		this.form = new Form(GameLogic.texts[35]);
		// The field accepts at most 20 characters.
		this.nameField = new TextField(GameLogic.texts[35], this.playerName,
				20, TextField.ANY);

		// Create the two commands
		Command okCommand = new Command(GameLogic.texts[84],
				Command.OK, 1);
		Command cancelCommand = new Command(
				GameLogic.texts[85], Command.CANCEL, 1);

		// Add Field to form
		this.form.append(this.nameField);

		// Adding commands to them
		this.form.addCommand(okCommand);
		this.form.addCommand(cancelCommand);

		// Receive the command events of the form
		this.form.setCommandListener(this);
	}

	/**
	 * Receives all the command events of this form and handles them
	 */
	public final void commandAction(Command cmd, Displayable display) {
		if (cmd.getCommandType() == Command.OK) {
			// Get the name string from field
			String ret = this.nameField.getString();

			// Check whether we got valid string
			if (ret != null && (!ret.equals(""))) {
				// End of editing
				this.toggleForm(false);
				// nameSet is read before it is set, so true is passed only when a name is entered
				// for the first time.
				this.canvas.onSoundToggle(!this.nameSet);
				this.nameSet = true;
				this.playerName = ret;
				this.saveNameFlag();
				this.saveName();
				// setSlots() must be called before OK is handled; bonusManager is otherwise null.
				if (this.bonusManager.hasPending()) {
					this.canvas.requestTransition(17, this.bonusManager.pickRandomSlot(), 1, true);
					return;
				}
				this.canvas.requestTransition(17, 203, 1, false);
			} else {
				// We got null or blank string
				// Check whether we have the error text already attached
				if (this.form.size() > 2) {
					this.form.delete(2);
				}
				this.form.append(GameLogic.texts[89]);
			}

		} else if (cmd.getCommandType() == Command.CANCEL) {
			// Leave the form and restore the name
			this.toggleForm(false);
			// Cancel discards the edit and puts the stored name back.
			this.nameField.setString(this.playerName);

		}

	}

	/**
	 * Shows or hides the name editor form
	 * 
	 * @param editing
	 *            Whether the user is editing their name
	 */
	public final void toggleForm(boolean editing) {
		if (editing) {
			// Create the form
			this.buildForm();
			// Store the current displayable
			this.previousDisplayable = NameEntryScreen.display.getCurrent();

			// Modify the text field element with current player's name
			if (this.playerName != null && (!this.playerName.equals(""))) {
				this.nameField.setString(this.playerName);
				// Clear any warning
				if (this.form.size() > 1) {
					this.form.delete(1);
				}
				this.form.append(GameLogic.texts[88]);
			} else {
				// Clear any warning
				if (this.form.size() > 1) {
					this.form.delete(1);
				}
				this.form.append("");
			}
			// Show it on the display device
			NameEntryScreen.display.setCurrent(this.form);

		} else {
			// Remove any warning when user complied the form
			while (this.form.size() != 1) {
				this.form.delete(this.form.size() - 1);
			}
			// Return the display to the previous displayable
			NameEntryScreen.display.setCurrent(this.previousDisplayable);
		}

	}
	/**
	 * Updates the player's name flag locally
	 */
	private void saveNameFlag() {
		this.store.setValue(this.nameSet ? 1 : 0, 15);
	}
	/**
	 * Returns whether the player has already set its name before
	 * 
	 * @return Whether the player has set name or not
	 */
	public final boolean getMenuEntries() {
		return this.nameSet;
	}
	private void notifyNameChanged() {
		this.movePool.resetLevel(1);
		this.movePool.updateStage();

		// Slot 8, the level, is set to 1 on every name save and on every reset.
		this.store.setValue(1, 8);

	}

	/**
	 * Saves the current player's name
	 */
	public final void saveName() {
		String n = this.playerName;
		store.setEntry(n, 7);
		wrapper.passNickname(n);

		notifyNameChanged();
	}
	public final void clearNickname() {
		// Only the flag is cleared; the name string stays in slot 7.
		if (this.nameSet) {
			this.nameSet = false;

			this.canvas.onBack();

			// Save the flag locally
			saveNameFlag();

			this.notifyNameChanged();
		}
	}
	/**
	 * Returns the player's name string if it's already set
	 * 
	 * @return The player's name string (Can be null)
	 */
	public final String getPlayerName() {
		return this.playerName;
	}
	/**
	 * Sets the display name for the player
	 * 
	 * @param obj
	 *            Sets the new name of the player
	 */
	public final void setPlayerName(String obj) {
		this.playerName = obj;
	}
	/**
	 * Sets the {@link ItemSlots} consulted when a name is entered
	 * 
	 * @param elem
	 *            The {@link ItemSlots} instance
	 */
	public final void setSlots(ItemSlots elem) {
		this.bonusManager = elem;
	}

}
