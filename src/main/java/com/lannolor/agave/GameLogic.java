package com.lannolor.agave;

import com.lannolor.common.IClient;
import com.lannolor.common.IManager;
import com.lannolor.common.IShared;
import com.lannolor.common.IWrapper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.CachedImage;
import unnamed.FrameSprite;
import unnamed.Logger;
import unnamed.ScrollPanel;

/**
 * Game engine superclass designed according to Agave game framework.
 * It provides basic functionality required to run game using Agave framework.
 */
public abstract class GameLogic implements IShared {

    /** Flag indicating whether the game is paused. */
    public static boolean paused;

    /** Soft-key sprite used by game. */
    public static Sprite sprite;

    /** The logger. */
    private static final Logger log = Logger.create("MainLogic");

    static {
        // Runs at class load, so logging under this name is on before any instance writes to it.
        Logger.enable("MainLogic");
    }

    /** The current index of active language for loaded text strings. */
    public static int language;

    /** Collection of available languages names. */
    private Vector languageNames = new Vector();

    /** Collection configured languages numeric values by their names. */
    private Hashtable languageIndexByName = new Hashtable();

    /** Collection of configured languages short language codes by their numeric values. */
    private Hashtable languageCodes = new Hashtable();

    /** Table of available variants. */
    private int[] variantIds;

    /** Collection of variants. */
    private Hashtable variantValues = new Hashtable();

    /** List of variant tables. */
    private Hashtable[] variantTables;

    /** State machine used by subclasses of GameLogic. */
    private static StateMachine stateMachine;

    /** State machine used to store menu subclasses. */
    private static StateMachine otherMachine;

    /** State stack used to navigate backward in menu hierarchy. */
    private Stack stateStack;

    /** Width of the canvas component. */
    public static int width;

    /** Height of the canvas component. */
    public static int height;

    /** The spare value available for custom usage. */
    public static int halfWidth;

    /** Width of canvas component in landscape mode. */
    public static int landscapeWidth;

    /** Height of canvas component in landscape mode. */
    public static int landscapeHeight;

    /** The spare counter available for custom usage. */
    public static int landscapeHalfWidth;

    /** Member tables by group index. */
    private Hashtable groupMembers;

    /** Group indexes by member index. */
    private Hashtable memberGroup;

    /** Canvas manager which is an interface to canvas component. */
    private CanvasManager canvas;

    /** Midlet class extending from Agave superclass. */
    private Main midlet;

    /** The resources obtained from the language files. */
    public static String[] texts;

    /**
     * The frame counter: CanvasManager adds one each tick.
     */
    public static long frameCount;

    /** Queue of requests to be handled in the game loop. */
    private TaskQueue taskQueue;

    /** Flag indicating whether all event should be performed using task queue (deferred). */
    private boolean deferred;

    /**
     * This starts at 1 and is saved and restored through register 2.
     */
    private static int registerIndex = 1;

    /** The array of blobs, to be used any way. Blob is an arbitrary set of bytes. */
    public static byte[][] blobs;

    /** The array of boolean flags, to be used any way. */
    private static boolean[] flags;

    /** The array of image files names. */
    public static String[] imageNames;

    /** The array of real image sizes. */
    private static int[][] imageSizes;

    /** The array of image bank file offsets to images. */
    private static int[] imageOffsets;

    /** The array of image flags. */
    private static int[] imageFlags;

    /** The path to resource files. */
    private static String resourcePath = "";

    /** The state register name. */
    private String registerKey;

    /** The registers used to store game states. */
    private static Hashtable registers = new Hashtable();

    /**
     * Creates game state machine and sets initial state.
     * @param aInitialState the initial state of the game.
     */
    public GameLogic(final int aInitialState) {
        // Both machines are static, so every new GameLogic replaces the state seen by all static
        // accessors.
        stateMachine = new StateMachine(this);
        otherMachine = new StateMachine(this);
        stateStack = new Stack();
        taskQueue = new TaskQueue();
        groupMembers = new Hashtable();
        memberGroup = new Hashtable();
        paused = false;
        // Input is queued by default and handled in tick rather than at the moment it arrives.
        deferred = true;
        // This must follow otherMachine's creation because pushState drives it. It calls the
        // subclass's getStateName before the subclass constructor has run. The pushed entry is the
        // stack base that popState falls back to.
        pushState(1);
        // The main machine starts at aInitialState with sub state -1, transition 0 and no force.
        stateMachine.changeState(aInitialState, -1, 0, false);
    }

    /**
     * Sets reference of Agave canvas.
     * @param aCanvasRef the Agave canvas.
     */
    public final void setCanvas(final CanvasManager aCanvasRef) {
        canvas = aCanvasRef;
    }

    /**
     * Sets MIDlet class instance.
     * @param aMidlet the midlet class extending from Main.
     */
    public final void setMidlet(final Main aMidlet) {
        midlet = aMidlet;
    }

    // --
    // io
    // --

    /**
     * Sets the image data.
     */
    protected static void setImageData(final String[] anImageNames, final int[][] anImageSizes, final int[] aImageOffsets,
            final int[] anImageFlags) {
        imageNames = anImageNames;
        imageSizes = anImageSizes;
        imageOffsets = aImageOffsets;
        imageFlags = anImageFlags;
    }

    /**
     * Sets the resource path.
     *
     * @param aResourcePath the path containing resource files.
     */
    protected static void setResourcePath(final String aResourcePath) {
        log.debug("setResourcePath: " + aResourcePath);
        resourcePath = aResourcePath;
    }

    // ------------
    // capabilities
    // ------------

    /**
     * Whether the screen is in portrait mode.
     */
    protected static boolean isPortrait() {
        return CanvasManager.isPortrait();
    }

    /**
     * Gets the logic related client.
     * @param clientIfaceName the client subiface name to get.
     * @return the client subiface.
     */
    public final IClient getClient(final String clientIfaceName) {
        // Throws ClassCastException if the stored object under that name is not an IClient.
        return (IClient) midlet.getIData(clientIfaceName);
    }

    /**
     * Gets the logic related wrapper.
     * @param wrapperIfaceName the wrapper subiface name to get.
     * @return the wrapper subiface.
     */
    public final IWrapper getWrapper(final String wrapperIfaceName) {
        return (IWrapper) midlet.getIData(wrapperIfaceName);
    }

    /**
     * Gets the application manager related to the logic.
     * @return the application manager.
     */
    public final IManager getManager() {
        return midlet.getIManager();
    }

    /**
     * Permits to change current screen.
     */
    public final void showDisplayable(final Displayable aDisp) {
        midlet.getDisplay().setCurrent(aDisp);
    }

    /**
     * Registers the game state data.
     * @param aRegisterName the store name to use when registering.
     */
    public final void register(final String aRegisterName) {
        registerKey = aRegisterName;
        // registers is static and keyed by name, so registering the same name again replaces the
        // earlier GameData.
        registers.put(aRegisterName, new GameData(this));
    }

    /**
     * Loads all game settings.
     */
    public void loadAllRegisters() {
        // register() must have been called first; with no entry under registerKey, loadRegister
        // dereferences null.
        loadRegister(0);
        loadRegister(1);
        loadRegister(2);
    }

    /**
     * Saves all game settings.
     */
    public void saveAllRegisters() {
        saveRegister(0);
        saveRegister(1);
        saveRegister(2);
    }

    /**
     * Saves the state register.
     * @param aNum the requested number of boot register.
     */
    private void saveRegister(final int aNum) {
        log.debug("saveRegister (" + aNum + ")");
        // Only references are stored, not copies, so later in-place changes to these arrays show
        // through the register without saving again.
        GameData ir = (GameData) registers.get(registerKey);
        // Register 0 holds image data and resource path, 1 holds language and texts, 2 holds
        // game state. Any other number does nothing.
        switch (aNum) {
            case 0:
                ir.table = imageSizes;
                ir.labels = imageNames;
                ir.values = imageOffsets;
                ir.counters = imageFlags;
                ir.label = resourcePath;
                break;
            case 1:
                ir.count = language;
                ir.names = texts;
                break;
            case 2:
                ir.blobs = blobs;
                ir.timestamp = frameCount;
                ir.index = registerIndex;
                ir.stateMachine = stateMachine;
                ir.otherMachine = otherMachine;
                ir.flags = flags;
                // The paused flag is kept in the field named dirty.
                ir.dirty = paused;
                break;
        }
    }

    /**
     * Loads the state register.
     * @param aNum the requested number of boot register.
     */
    public final void loadRegister(final int aNum) {
        log.debug("loadRegister (" + aNum + ")");
        GameData ir = (GameData) registers.get(registerKey);
        switch (aNum) {
            case 0:
                imageSizes = ir.table;
                imageNames = ir.labels;
                imageOffsets = ir.values;
                imageFlags = ir.counters;
                resourcePath = ir.label;
                break;
            case 1:
                language = ir.count;
                texts = ir.names;
                break;
            case 2:
                blobs = ir.blobs;
                frameCount = ir.timestamp;
                registerIndex = ir.index;
                stateMachine = ir.stateMachine;
                otherMachine = ir.otherMachine;
                flags = ir.flags;
                paused = ir.dirty;
                break;
        }
    }

    // ---------
    // app-state
    // ---------

    /**
     * Invoked when the Agave MIDlet is resumed.
     */
    public abstract void onResume();

    /**
     * Invoked when the MIDlet is paused.
     */
    public abstract void onSuspend();

    /**
     * Invoked when the Manager hands control back to this app.
     */
    public void start() {
    }

    /**
     * Invoked when a frame took too long, as after an interruption.
     */
    final void onIdle() {
        onSuspend();
    }

    /**
     * Invoked on a size change with landscape support: a screen wider than tall shows app state 3.
     */
    final void checkExit() {
        if (!isPortrait() && getOtherState() != 3) {
            pushState(3);
        } else if (isPortrait() && getOtherState() == 3) {
            popState();
        }
    }

    /**
     * Enables extended keys on the canvas.
     */
    protected final void enableExtendedKeys() {
        canvas.enableExtendedKeys(true);
    }

    // -----------
    // input-event
    // -----------

    /**
     * Records the key press event.
     * The event is queued when deferred, otherwise handled at once.
     * @param aKey the WTK key code for key which is beginning to be pressed.
     */
    public final void pressed(final int aKey) {
        if (deferred) {
            taskQueue.addTask(new DeferredCall(this, aKey, 0));
        } else {
            onKey(aKey, 0);
        }
    }

    /**
     * Records the key release event.
     * The event is queued when deferred, otherwise handled at once.
     * @param aKey the WTK key code for key which is stopped to be pressed.
     */
    public final void released(final int aKey) {
        if (deferred) {
            taskQueue.addTask(new DeferredCall(this, aKey, 1));
        } else {
            onKey(aKey, 1);
        }
    }

    /**
     * Records the key hold event.
     * The event is queued when deferred, otherwise handled at once.
     * @param aKey the WTK key code for key which is being hold.
     */
    public final void held(final int aKey) {
        if (deferred) {
            taskQueue.addTask(new DeferredCall(this, aKey, 2));
        } else {
            onKey(aKey, 2);
        }
    }

    /**
     * Records the pointer press event.
     * The event is queued when deferred, otherwise handled at once.
     * @param aX the x coordinate of pointer
     * @param aY the y coordinate of pointer
     */
    public final void pointerPressed(final int aX, final int aY) {
        if (deferred) {
            taskQueue.addTask(new StateChangeTask(this, aX, aY, 0));
        } else {
            onPointer(aX, aY, 0);
        }
    }

    /**
     * Records the pointer drag event.
     * The event is queued when deferred, otherwise handled at once.
     * @param aX the x coordinate of pointer
     * @param aY the y coordinate of pointer
     */
    public final void pointerDragged(final int aX, final int aY) {
        if (deferred) {
            taskQueue.addTask(new StateChangeTask(this, aX, aY, 2));
        } else {
            onPointer(aX, aY, 2);
        }
    }

    /**
     * Records the pointer release event.
     * The event is queued when deferred, otherwise handled at once.
     * @param aX the x coordinate of pointer
     * @param aY the y coordinate of pointer
     */
    public final void pointerReleased(final int aX, final int aY) {
        if (deferred) {
            taskQueue.addTask(new StateChangeTask(this, aX, aY, 1));
        } else {
            onPointer(aX, aY, 1);
        }
    }

    // --------
    // commands
    // --------

    /**
     * Records the command event.
     * The event is only queued when events are deferred.
     * @param aCommand the command which wos selected.
     */
    public final void queueCommand(final Command aCommand) {
        if (deferred) {
            taskQueue.addTask(new NoOpCommandTask(this, aCommand));
        }
    }

    // -----
    // state
    // -----

    /**
     * Advances game state.
     * @param anAdvance the number of states to advance
     */
    protected static void advanceState(final int anAdvance) {
        stateMachine.advance(anAdvance);
    }

    /**
     * Shows Agave canvas.
     */
    protected final void showCanvas() {
        canvas.showCanvas();
    }

    /**
     * Requests exit from screen and application.
     * This method should be invoked from game logic when canvas exit
     * is required.
     */
    protected final void requestExit() {
        canvas.requestExit();
    }

    /**
     * Sets paused state.
     * @param isPaused true if canvas is paused, false otherwise
     */
    protected void setPaused(final boolean isPaused) {
        log.debug("pause (" + isPaused + ")");
        paused = isPaused;
    }

    // ---------
    // pack-file
    // ---------

    /**
     * Sets current language, loads text strings for language.
     * @param aLanguage the index of language to set.
     * @param aDir the language files directory
     * @param aTextLoader extension of TextLoader to use when loading resources.
     */
    protected final void loadLanguage(final int aLanguage, final String aDir, final TextLoader aTextLoader) {
        // Register 0 is reloaded first so image data and resource path come from the register.
        // Afterwards, register 1 stores the new language index together with the texts loaded
        // for it.
        loadRegister(0);
        language = aLanguage;
        loadText(aDir, aTextLoader);
        saveRegister(1);
    }

    // ------
    // string
    // ------

    /**
     * Retrieves the index of language by name.
     * @param aName the name of language
     * @return the index of language
     */
    protected final int getLanguageIndex(final String aName) {
        // The name must have been added through addLanguage, or the lookup returns null and
        // intValue throws. "English" is added for both 3 and 7, so this returns whichever of them
        // was added last.
        return ((Integer) languageIndexByName.get(aName)).intValue();
    }

    /**
     * Gets current language.
     * @return current language
     */
    public static int getLanguage() {
        return language;
    }

    /**
     * Gets the signature of specified language.
     * @param aLanguage the index of language
     * @return the signature of language
     */
    protected final String getLanguageCode(final int aLanguage) {
        // Returns null for a language index never passed to addLanguage.
        return (String) languageCodes.get(new Integer(aLanguage));
    }

    /**
     * Gets the name of item.
     * @param anIndex the index of item
     * @return the name of item.
     */
    protected abstract String getItemName(final int anIndex);

    /**
     * Includes new language in game. It will be possible to obtain
     * languageName and code from languageIndex using getLanguageCode and getName methods
     * @param aLanguage the index of the new language.
     */
    protected final void addLanguage(final int aLanguage) {
        // Adding any language switches loadText from strings.mas to per-language files. Adding the
        // same index twice lists its name twice in languageNames, while both maps keep one entry.
        // Indexes above 17 are ignored.
        switch (aLanguage) {
            case 0:
                languageNames.addElement("Polski");
                languageIndexByName.put("Polski", new Integer(0));
                languageCodes.put(new Integer(0), "pl");
                break;
            case 1:
                languageNames.addElement("Deutsch");
                languageIndexByName.put("Deutsch", new Integer(1));
                languageCodes.put(new Integer(1), "de");
                break;
            case 2:
                languageNames.addElement("\u010cesky");
                languageIndexByName.put("\u010cesky", new Integer(2));
                languageCodes.put(new Integer(2), "cz");
                break;
            case 3:
                languageNames.addElement("English");
                languageIndexByName.put("English", new Integer(3));
                languageCodes.put(new Integer(3), "us");
                break;
            case 4:
                languageNames.addElement("Italiano");
                languageIndexByName.put("Italiano", new Integer(4));
                languageCodes.put(new Integer(4), "it");
                break;
            case 5:
                languageNames.addElement("Espa\u00f1ol");
                languageIndexByName.put("Espa\u00f1ol", new Integer(5));
                languageCodes.put(new Integer(5), "es");
                break;
            case 6:
                languageNames.addElement("Simpified Chinese");
                languageIndexByName.put("Simpified Chinese", new Integer(6));
                languageCodes.put(new Integer(6), "cs");
                break;
            case 7:
                languageNames.addElement("English");
                languageIndexByName.put("English", new Integer(7));
                languageCodes.put(new Integer(7), "en");
                break;
            case 8:
                languageNames.addElement("Arabian");
                languageIndexByName.put("Arabian", new Integer(8));
                languageCodes.put(new Integer(8), "ar");
                break;
            case 9:
                languageNames.addElement("Fran\u00e7ais");
                languageIndexByName.put("Fran\u00e7ais", new Integer(9));
                languageCodes.put(new Integer(9), "fr");
                break;
            case 10:
                languageNames.addElement("Turkish");
                languageIndexByName.put("Turkish", new Integer(10));
                languageCodes.put(new Integer(10), "tr");
                break;
            case 11:
                languageNames.addElement("Russian");
                languageIndexByName.put("Russian", new Integer(11));
                languageCodes.put(new Integer(11), "ru");
                break;
            case 12:
                languageNames.addElement("Traditional Chinese");
                languageIndexByName.put("Traditional Chinese", new Integer(12));
                languageCodes.put(new Integer(12), "ct");
                break;
            case 13:
                languageNames.addElement("Nederlands");
                languageIndexByName.put("Nederlands", new Integer(13));
                languageCodes.put(new Integer(13), "nl");
                break;
            case 14:
                languageNames.addElement("Portugu\u00eas");
                languageIndexByName.put("Portugu\u00eas", new Integer(14));
                languageCodes.put(new Integer(14), "pt");
                break;
            case 15:
                languageNames.addElement("Vi\u1ec7t");
                languageIndexByName.put("Vi\u1ec7t", new Integer(15));
                languageCodes.put(new Integer(15), "vi");
                break;
            case 16:
                languageNames.addElement("Bahasa Indonesia");
                languageIndexByName.put("Bahasa Indonesia", new Integer(16));
                languageCodes.put(new Integer(16), "id");
                break;
            case 17:
                languageNames.addElement("Melayu");
                languageIndexByName.put("Melayu", new Integer(17));
                languageCodes.put(new Integer(17), "ms");
                break;
            default:
                break;
        }
    }

    /**
     * Sets variant IDs.
     * @param aVariantIds the combination of variants.
     */
    protected final void setVariantIds(final int[] aVariantIds) {
        variantIds = aVariantIds;
    }

    /**
     * Adds variants.
     * @param anId the identifier of variant.
     * @param someVariants the combination of variants.
     */
    protected final void putVariant(final int anId, final int[] someVariants) {
        variantValues.put(new Integer(anId), someVariants);
    }

    /**
     * Build a collection of variants.
     */
    protected final void buildVariantTables() {
        // setVariantIds must be called first. Only the length of variantIds is read, and every
        // array given to putVariant needs at least that many entries. Example: two ids and
        // putVariant(5, {10, 20}) give variantTables[0] = {5→10} and variantTables[1] = {5→20}.
        int langNum = variantIds.length;
        variantTables = new Hashtable[langNum];
        for (int i = 0; i < langNum; i++) {
            variantTables[i] = new Hashtable();
            Enumeration variantE = variantValues.keys();
            int id;
            int variantId;
            while (variantE.hasMoreElements()) {
                variantId = ((Integer) variantE.nextElement()).intValue();
                id = getVariant(variantId, i);
                variantTables[i].put(new Integer(variantId), new Integer(id));
            }
        }
    }

    /**
     * Gets variant for specified language.
     * @param aVariantId the identifier of variant
     * @param aLanguageIndex the index of language
     * @return the variant value
     */
    public final int getVariant(final int aVariantId, final int aLanguageIndex) {
        // An id never passed to putVariant makes get return null, and indexing it throws.
        return ((int[]) variantValues.get(new Integer(aVariantId)))[aLanguageIndex];
    }

    /**
     * Retrieves the table of names of available languages.
     * @return the table of names.
     */
    protected final String[] getLanguageNames() {
        // The order is that of the addLanguage calls.
        String[] names = new String[languageNames.size()];
        for (int i = 0; i < languageNames.size(); i++) {
            names[i] = (String) languageNames.elementAt(i);
        }
        return names;
    }

    /**
     * Retrieves the table of signatures of available languages.
     * @return the table of languages.
     */
    protected final String[] getLanguageSignatures() {
        log.debug("getLanguageSignatures");
        // Filled in addLanguage order, so that each code stands at the index of its name in
        // getLanguageNames.
        String[] names = new String[languageNames.size()];
        int counter = 0;
        Enumeration languages = languageNames.elements();
        String sig;
        while (languages.hasMoreElements()) {
            sig = (String) languageCodes.get(languageIndexByName.get(languages.nextElement()));
            log.debug("lang sig: " + sig);
            names[counter++] = sig;
        }
        return names;
    }

    /**
     * Retrieves the table of names of group members.
     * @param aGroupIndex the index of group to retrieve.
     * @return the table of names.
     */
    protected final String[] getItemNames(final int aGroupIndex) {
        // The group must exist; an unknown index gives null here and the length read throws.
        int[] indexes = (int[]) groupMembers.get(new Integer(aGroupIndex));
        String[] names = new String[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            names[i] = getItemName(indexes[i]);
        }
        return names;
    }

    /**
     * Retrieves member identifier for specified group.
     * @param aGroupIndex the index of group to retrieve.
     * @param anIndex the index of member to retrieve.
     * @return the member index.
     */
    protected final int getGroupMember(final int aGroupIndex, final int anIndex) {
        int[] indexes = (int[]) groupMembers.get(new Integer(aGroupIndex));
        // Only an unknown group yields -1; an out-of-range position throws instead.
        if (indexes == null) {
            return -1;
        } else {
            return indexes[anIndex];
        }
    }

    /**
     * Gets group for member.
     * @param anIndex the index of member to retrieve.
     * @return the group identifier.
     */
    protected final int getMemberGroup(final int anIndex) {
        Integer groupIndex = (Integer) memberGroup.get(new Integer(anIndex));
        if (groupIndex == null) {
            // member does not have a group
            return -1;
        }
        // A member belongs to the group it was assigned last; setGroup or insertMember on another
        // group moves this link.
        return ((Integer) groupIndex).intValue();
    }

    /**
     * Gets index of member in its group.
     * @param anIndex the index of member to retrieve.
     * @return the member index.
     */
    protected final int getMemberIndex(final int anIndex) {
        int groupIndex = getMemberGroup(anIndex);
        // Zero here means "no group", which cannot be told apart from position 0 in a group.
        if (groupIndex == -1) {
            // member does not have a group
            return 0;
        }
        int[] group = (int[]) groupMembers.get(new Integer(groupIndex));
        for (int i = 0; i < group.length; i++) {
            // loop over group entries and look for member index
            if (group[i] == anIndex) {
                return i;
            }
        }
        // -1 means the member still points at a group whose array no longer lists it, as after
        // removeSpecialMember.
        return -1;
    }

    /**
     * Sets the group of members.
     * @param aGroupIndex the group index.
     * @param anIndexes table of member indexes.
     */
    protected final void setGroup(final int aGroupIndex, final int[] anIndexes) {
        // This replaces the whole array. Members of the previous array for this group that are
        // missing from the new one keep their link to it.
        putGroup(aGroupIndex, anIndexes);
        // link back from member entries to group index
        for (int i = 0; i < anIndexes.length; i++) {
            setMemberGroup(anIndexes[i], aGroupIndex);
        }
    }

    /**
     * Inserts new group member.
     * @param aGroupIndex the index of group where to add member.
     * @param aMemberIndex the index of new member to add.
     * @param aPosition the position of new member in group.
     */
    protected final void insertMember(final int aGroupIndex, final int aMemberIndex, final int aPosition) {
        int[] oldGroup = (int[]) groupMembers.get(new Integer(aGroupIndex));
        // A missing group is treated as empty, so the first insert creates it.
        if (oldGroup == null) {
            oldGroup = new int[0];
        }
        int[] newGroup = new int[oldGroup.length + 1];
        // check whether entry is not already there
        for (int i = 0; i < oldGroup.length; i++) {
            if (oldGroup[i] == aMemberIndex) {
                // The member is already in this group, so nothing changes and its position is
                // kept.
                return;
            }
        }
        int newPosition = aPosition;
        // Out-of-range positions append. Example: {4, 7} with 9 at 1 gives {4, 9, 7}; at 5 or -1
        // it gives {4, 7, 9}.
        if (newPosition < 0 || newPosition > oldGroup.length) {
            newPosition = newGroup.length - 1;
        }
        int oldIdx = 0;
        for (int i = 0; i < newGroup.length; i++) {
            if (i == newPosition) {
                newGroup[i] = aMemberIndex;
            } else {
                newGroup[i] = oldGroup[oldIdx];
                oldIdx++;
            }
        }
        // update group entries
        putGroup(aGroupIndex, newGroup);
        // update member entries
        setMemberGroup(aMemberIndex, aGroupIndex);
    }

    /**
     * Removes member 203 from its group.
     */
    protected final void removeSpecialMember() {
        // Only the group array changes; memberGroup still maps 203 to its old group afterwards.
        Integer specialId = new Integer(203);
        Integer groupId = (Integer) memberGroup.get(specialId);
        int[] content = (int[]) groupMembers.get(groupId);
        int[] truncated = new int[content.length - 1];

        boolean found = false;
        for (int i = 0; i < content.length; i++) {
            if (content[i] == 203) {
                found = true;
            }
        }

        // nothing to remove
        if (!found) {
            return;
        }

        int sourceIndex = 0;
        // Example: {1, 203, 5} gives truncated length 2. Slot 0 takes 1. When 203 is met, i steps
        // back so slot 1 is filled by the next source entry, 5, giving {1, 5}.
        for (int i = 0; i < truncated.length; i++) {
            int member = content[sourceIndex];
            if (member == 203) {
                // skip the removed member and fill this slot again
                i--;
            } else {
                truncated[i] = member;
            }
            sourceIndex++;
        }

        putGroup(groupId.intValue(), truncated);
    }

    /**
     * Sets member index on specified collecion.
     * @param anIndex the index to put
     * @param aGroup the group.
     */
    private void setMemberGroup(final int anIndex, final int aGroup) {
        Integer index = new Integer(anIndex);
        if (memberGroup.containsKey(index)) {
            memberGroup.remove(index);
        }
        memberGroup.put(new Integer(anIndex), new Integer(aGroup));
    }

    /**
     * Stores group of members.
     * @param aGroupIndex the index of group
     * @param anIndexes the member indexes
     */
    private void putGroup(final int aGroupIndex, final int[] anIndexes) {
        Integer index = new Integer(aGroupIndex);
        if (groupMembers.containsKey(index)) {
            groupMembers.remove(index);
        }
        groupMembers.put(new Integer(aGroupIndex), anIndexes);
    }

    // ------------
    // game-content
    // ------------

    /**
     * Paints the current game scene.
     * @param aGraphics the graphics object to use for painting.
     */
    public abstract void paintScene(final Graphics aGraphics);

    /**
     * Updates current game scene.
     */
    protected abstract void update();

    /**
     * Returns name of state.
     * @param aState the index of state.
     */
    protected abstract String getStateName(final int aState);

    /**
     * Override change state.
     * @param aState the destination state.
     * @param aSubState the destination sub state.
     * @param aMode the state transition mode.
     */
    protected abstract void onTransition(final int aState, final int aSubState, final int aMode);

    /**
     * Processes given key event.
     * @param aKey the key code.
     * @param aKind the event type.
     */
    protected abstract void onKey(final int aKey, final int aKind);

    /**
     * Processes given pointer event.
     * @param aX the x coordinate of the pointer
     * @param aY y the y coordinate of the pointer
     * @param aKind the event type.
     */
    protected abstract void onPointer(final int aX, final int aY, final int aKind);

    /**
     * Invoked after the text strings have been loaded.
     */
    protected void onTextLoaded() {
    }

    // ---------
    // rendering
    // ---------

    /**
     * Runs state (parts of the update is performed if state is in transition).
     */
    public final void tick() {
        // Queued input runs before update so this frame's update sees it. While the main machine
        // is running a transition, update is skipped in deferred mode, but it always runs when not
        // deferred.
        if (deferred) {
            taskQueue.runAll();
            if (!stateMachine.isRunning()) {
                update();
            }
        } else {
            update();
        }

        // Each tick advances a running transition by one resume call, after any update.
        if (stateMachine.isRunning()) {
            stateMachine.resume();
        }
    }

    /**
     * Paints scene on paintable. This method should be invoked in canvas repaint method.
     * @param aGraphics the graphics object to use for painting.
     */
    public final void paintFrame(final Graphics aGraphics) {
        int sWidth = width;
        int sHeight = height;
        // Landscape dimensions are used only when landscape support is on and the auxiliary
        // machine is in state 3.
        if (Main.hasLandscapeSupport()
            && otherMachine.getCurrentState() == 3) {
            sWidth = landscapeWidth;
            sHeight = landscapeHeight;
        }
        // The clip is reset and the area cleared to black every frame, so paintScene always draws
        // over an empty full-size frame.
        aGraphics.setClip(0, 0, sWidth, sHeight);
        aGraphics.setColor(0x000000);
        aGraphics.fillRect(0, 0, sWidth, sHeight);
        paintScene(aGraphics);
    }

    /**
     * Changes current state to the new one.
     * @param aState the new value for current state.
     * @param aSubState the new value for current sub state.
     * @param aTransDir the new value for index of transition
     * @param aForce whether to force state change.
     */
    public final void requestTransition(final int aState, final int aSubState, final int aTransDir, final boolean aForce) {
        log.debug("change state: " + getStateName(aState) + " , " + getStateName(aSubState));
        stateMachine.setTransition(aState, aSubState, aTransDir, aForce);
    }

    /**
     * Forces (without transition) navigation to another state.
     * @param aState the state to force.
     * @param aSubState the sub state to force.
     */
    public static void forceState(final int aState, final int aSubState) {
        // Changes state immediately with mode 0 and no force, bypassing setTransition.
        stateMachine.changeState(aState, aSubState, 0, false);
    }

    /**
     * Stores current state on stack and switches to given.
     * @param aState the state to switch.
     */
    public final void pushState(final int aState) {
        log.debug("push state (" + getStateName(aState) + ")");
        // New entries carry sub state -1; only the auxiliary machine changes, and the main machine
        // is left alone.
        stateStack.addElement(new int[] { aState, -1 });
        otherMachine.changeState(aState, -1, 0, false);
    }

    /**
     * Returns to previous state from state stack.
     */
    public final void popState() {
        log.debug("pop state");
        // The stack needs at least two entries; popping the base leaves it empty and lastElement
        // then throws. int[] entries compare by identity, so exactly the top array is removed.
        stateStack.removeElement(stateStack.lastElement());
        int[] values = (int[]) stateStack.lastElement();
        otherMachine.changeState(values[0], values[1], 0, false);
    }

    /**
     * Determines current state.
     * @return the current state.
     */
    public static int getCurrentState() {
        return stateMachine.getCurrentState();
    }

    /**
     * Determines current sub state.
     * @return the current sub state.
     */
    public static int getCurrentSubState() {
        return stateMachine.getCurrentSubState();
    }

    /**
     * Determines current state of auxiliary state machine.
     * @return the current state.
     */
    public static int getOtherState() {
        return otherMachine.getCurrentState();
    }

    /**
     * Draws a gradient in given area. It is possible to do some modes with it,
     * since gradient has number of gradations, not only two
     * @param aGraphics the graphics object to use for painting.
     * @param aX x coordinate for the gradient rectangle
     * @param aY y coordinate for the gradient rectangle
     * @param aWidth the width of rectangle
     * @param aHeight the height of rectangle
     * @param aFromCol the color to begin with
     * @param aToCol the color to end
     * @param aCol the number of gradations
     * @param aFilledCol the number of filled gradations
     */
    public static void drawGradient(final Graphics aGraphics, final int aX, final int aY, final int aWidth,
        final int aHeight, final int aFromCol, final int aToCol, final int aCol, final int aFilledCol) {
        int r1 = (aFromCol >> 16) & 0xff;
        int g1 = (aFromCol >> 8) & 0xff;
        int b1 = aFromCol & 0xff;
        int r2 = (aToCol >> 16) & 0xff;
        int g2 = (aToCol >> 8) & 0xff;
        int b2 = aToCol & 0xff;
        // Fixed point with 10 fractional bits, i.e. values times 1024. aCol must be nonzero or the
        // division throws ArithmeticException.
        int delimeter = (aCol << 10);
        int ypos = aY << 10;
        // Example: height 100 and 8 gradations give step 12800, i.e. 12.5 pixels. Bands start at
        // rows 0, 12, 25, 37 and each is 13 high; the extra row covers gaps from rounding down.
        int step = (aHeight << 10) / aCol;
        // Only aFilledCol bands are drawn, so values below aCol leave the lower part unpainted.
        for (int i = 0; i < aFilledCol; i++) {
            // Each channel is from + i*(to-from)/aCol, so the last band at i = aCol-1 stops one
            // gradation short of aToCol.
            aGraphics.setColor(r1 + (((i * (r2 - r1)) << 10) / delimeter), g1 + (((i * (g2 - g1)) << 10) / delimeter), b1
                + (((i * (b2 - b1)) << 10) / delimeter));
            aGraphics.fillRect(aX, ypos >> 10, aWidth, (step >> 10) + 1);
            ypos += step;
        }
    }

    /**
     * Displays text in multiple lines, wrapped by font to the screen width.
     * @param aGraphics the graphics object to use for painting.
     * @param aString the text to display
     * @param aX x coordinate for the text to be drawn at
     * @param aY y coordinate for the text to be drawn at
     * @param anAnchor specifies the text's position relative to x and y
     * @param aFont the text's font
     */
    public static void drawWrappedText(final Graphics aGraphics, final String aString, final int aX, final int aY,
        final int anAnchor, final Font aFont) {
        // Lines are one pixel further apart than the font height; at height 12 they sit at aY,
        // aY+13 and aY+26.
        int step = aFont.getHeight() + 1;
        // Wrapping always uses the full screen width, whatever aX is.
        String[] lines = ScrollPanel.wrapTextByFont(aString, width, aFont);
        aGraphics.setFont(aFont);
        for (int i = 0; i < lines.length; i++) {
            aGraphics.drawString(lines[i], aX, aY + (i * step), anAnchor);
        }
    }

    // ---------------
    // resource-object
    // ---------------

    /**
     * Allocates sprite from finite collection of predefined spritesets.
     * @param anAniIndex the index of animation which provides spriteset
     * @return the new sprite
     */
    public static Sprite createSprite(final int anAniIndex) {
        String path = resourcePath + "/" + imageNames[anAniIndex];
        // Entry 0 is frame width and entry 1 is frame height for the spriteset.
        int spriteWidth = imageSizes[anAniIndex][0];
        int spriteHeight = imageSizes[anAniIndex][1];
        Sprite sprite = new Sprite(CachedImage.getImage(path), spriteWidth, spriteHeight);
        // The reference pixel is the frame centre, so setRefPixelPosition later places sprites by
        // their middle.
        sprite.defineReferencePixel(sprite.getWidth() / 2, sprite.getHeight() / 2);
        return sprite;
    }

    /**
     * Allocates image baset sprite from finite collection of predefined spritesets.
     * @param anAniIndex the index of animation which provides spriteset
     * @return the new image image sprite
     */
    public static FrameSprite createFrameSprite(final int anAniIndex) {
        String path = resourcePath + "/" + imageNames[anAniIndex];
        FrameSprite sprite = new FrameSprite(CachedImage.get(path), imageSizes[anAniIndex][0],
                imageSizes[anAniIndex][1]);
        // Unlike createSprite, this sets the position itself to half the frame size; it does not
        // set a reference point.
        sprite.setPosition(sprite.getFrameWidth() / 2, sprite.getFrameHeight() / 2);
        return sprite;
    }

    /**
     * Removes spriteset from memory.
     * @param anAniIndex the index of animation which is to be discarded
     */
    public static void unloadImage(final int anAniIndex) {
        CachedImage.unload(imageNames[anAniIndex]);
    }

    // ---------
    // load-text
    // ---------

    /**
     * Loads phrasebook.
     * @param aFilename the path to the text file
     * @param aTextLoader the text loading implementation
     */
    public final void loadText(final String aFilename, final TextLoader aTextLoader) {
        log.debug("load text");

        // determine resource path
        String path = aFilename;
        // A non-empty directory gets a leading slash; an empty one leaves the file name itself
        // starting with a slash.
        if (!path.equals("")) {
            path = "/" + path;
        }

        try {
            // With no addLanguage calls a single file is read. Otherwise the current language's
            // code picks the file, e.g. "txt" with language 1 gives "/txt/strings_de.mas". A
            // language index never added puts "null" in the file name.
            if (languageCodes.isEmpty()) {
                String sds = path + "/strings.mas";
                log.debug("single language (" + sds + ")");
                texts = aTextLoader.readLines(sds);
            } else {
                String sds = path + "/strings_" + (String) languageCodes.get(new Integer(language)) + ".mas";
                log.debug("multiple languages (" + sds + ")");
                texts = aTextLoader.readLines(sds);
            }
            // This runs only after a successful read; any exception is printed and swallowed,
            // leaving texts as before.
            onTextLoaded();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the first occurence of target in str with replace.
     * @param aSrc target string
     * @param aTarget object string to replace
     * @param aReplacement replacement
     * @return string with the first occurence replaced
     */
    public static String replace(final String aSrc, final String aTarget, final String aReplacement) {
        int index = aSrc.indexOf(aTarget);
        StringBuffer result = new StringBuffer(aSrc);
        // Only the first occurrence changes: replace("a%b%", "%", "1") gives "a1b%". An empty
        // target matches at index 0, so the replacement is prepended.
        if (index != -1) {
            result.delete(index, index + aTarget.length());
            result.insert(index, aReplacement);
        }
        return result.toString();
    }

    // -----------
    // data-source
    // -----------

    /**
     * Opens the given address through the canvas.
     * @param anUrl web address
     * @return information, whenever open url operation succeed
     */
    public final boolean openUrl(final String anUrl) throws ConnectionNotFoundException {
        return canvas.openUrl(anUrl);
    }

    /**
     * Gives other classes in the package the same logger instance this class writes to.
     */
    static Logger getLog() {
        return log;
    }

}
