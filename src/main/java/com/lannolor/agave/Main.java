package com.lannolor.agave;

import com.lannolor.common.AbstractMidlet;

import javax.microedition.lcdui.Displayable;

import unnamed.Logger;

/**
 * This class provides basic infrastructure for complete Agave-based application.
 * It provides management of canvas components and implements common MIDlet
 * functionality required by concrete Agave based application.
 */
public abstract class Main extends AbstractMidlet {

    /** Image data type for Midp2.0. */
    public static final int IMAGE_MIDP20 = 1;

    /** Image data type for Midp1.0. */
    public static final int IMAGE_MIDP10 = 2;

    /** Image data type for Nokia series 40 devices. */
    public static final int IMAGE_NOKIA = 3;

    /** Canvas component. */
    public static final int CANVAS = 1;

    /** Middp2.0 GameCanvas component. */
    public static final int GAMECANVAS = 2;

    /** Full screen Midp2.0 GameCanvas component. */
    public static final int FULLGAMECANVAS = 3;

    /** Nokia series 40 Canvas component. */
    public static final int NOKIACANVAS = 4;

    /** boolean to mark the application init. */
    private boolean initialized = false;

    /** The Displayable used for this app canvas. */
    private Displayable displayable;

    /** The GameLogic reference. */
    private GameLogic logic;

    /** Canvas component manager. */
    private CanvasManager canvas;

    /** Determines whether the canvas provides support for service repaints. */
    private static boolean serviceRepaintsSupport;

    /** Determines whether the canvas provides support for the landscape mode. */
    private static boolean landscapeSupport;

    private static boolean flagD;

    private static boolean flagE;

    private static boolean flagF;

    /** Determines whether the canvas provides support of touchscreen. */
    private static boolean touchScreenSupport;

    /** Determines whether the canvas provides support for extended keyboards. */
    private static boolean extendedKeyboardSupport;

    /** Type of images used by the application. */
    private static int imageType;

    /** The logger. */
    private static final Logger log = Logger.create("Main");

    /**
     * Prepares Agave enabled application for execution.
     * This is done by loading the registers.
     */
    public void invokeApp() {
        // Order matters: the registers are restored into GameLogic's statics before the canvas
        // becomes current and before its thread starts, so the first tick and paint see loaded
        // state.
        log.debug("invokeApp (" + appId + ")");
        logic.loadAllRegisters();
        Main.this.getDisplay().setCurrent(displayable);
        log.debug("starting canvas");
        canvas.startThread();
    }

    /**
     * Finishes execution of MIDlet.
     */
    public void finishApp() {
        // This only asks the canvas to exit; notifyDestroyed is not called here.
        log.debug("finishApp (" + appId + ")");
        canvas.requestExit();
    }

    /**
     * Initializes application after MIDlet has started or resumed.
     * On the first run of MIDlet, startApp() will invoke initialize() which must be overrided
     * by concrete class extended from Main.
     */
    public void startApp() {
        log.debug("startApp");
        // Only the first call runs initialize(). Every later call, when the Manager hands control
        // back to this app, restarts the logic through start instead.
        if (initialized) {
            // Its own registers come first, so start() acts on this app's state, not the one left.
            logic.loadAllRegisters();
            logic.start();
        } else {
            initialized = true;
            // initialize() must call initLogic, because the next line uses logic and would throw
            // NullPointerException otherwise.
            initialize();
            // Saving straight after initialization fills all three registers, so the later
            // loadAllRegisters in invokeApp finds them populated.
            logic.saveAllRegisters();
        }
    }

    /**
     * Pauses state of application.
     */
    public void pauseApp() {
        log.debug("pauseApp");
        logic.onSuspend();
    }

    /**
     * Destroys application.
     * @param cond only important if the MIDlet can refuse to be destroyed.
     * Current implementation always acts as MIDlet is allowed to be destroyed.
     */
    public void destroyApp(final boolean cond) {
        log.debug("<<<<< destroyApp (" + appId + ")");
        // This destroys at once without saving; exitMidlet is the path that pauses and saves
        // first.
        notifyDestroyed();
    }

    /**
     * Exits MIDlet after pausing the game and saving the registers.
     */
    public void exitMidlet() {
        log.debug("<<<<< exitMidlet (" + appId + ")");
        // Pause first, so register 2, which stores the paused flag, records the game as paused
        // when it is saved.
        logic.setPaused(true);
        logic.saveAllRegisters();
        destroyApp(true);
    }

    /**
     * Initializes application.
     * This method should be implemented by concrete MIDlet class extended from Main.
     * It is invoked on the first call of startApp().
     */
    protected abstract void initialize();

    /**
     * Initializes logic of the application.
     * @param aLogic the game logic implementation.
     * @exception ClassNotFoundException
     */
    protected final void initLogic(final GameLogic aLogic) throws ClassNotFoundException {
        // Order matters: the logic is registered under appId before the canvas manager is built
        // around it, because every later register save and load looks up that key.
        logic = aLogic;
        logic.register(appId);
        canvas = new CanvasManager(logic, this);
        // The full screen GameCanvas type is always requested here; the other component constants
        // are not chosen by this class.
        displayable = canvas.createCanvas(FULLGAMECANVAS, canvas);
        canvas.resume();
    }

    // -------
    // profile
    // -------

    /**
     * Sets the image usage for MIDP 20.
     */
    protected static void setImageTypeMidp20() {
        imageType = IMAGE_MIDP20;
    }

    /**
     * Resumes the canvas.
     */
    protected final void resumeCanvas() {
        canvas.resume();
    }

    /**
     * Determines whether the canvas provides support for service repaints.
     */
    protected static void enableServiceRepaints() {
        serviceRepaintsSupport = true;
    }

    /**
     * Determines whether canvas supports landscape mode.
     * @param aSupport the flag indicating whether landscape mode is supported.
     */
    protected static void setLandscapeSupport(final boolean aSupport) {
        landscapeSupport = aSupport;
    }

    /**
     * Clears flag D.
     */
    protected static void clearFlagD() {
        flagD = false;
    }

    /**
     * Clears flag E.
     */
    protected static void clearFlagE() {
        flagE = false;
    }

    // ------------
    // capabilities
    // ------------

    /**
     * Enables support for touch screen.
     */
    protected static void enableTouchScreen() {
        touchScreenSupport = true;
    }

    /**
     * Determines whether the canvas provides support for extended keyboard.
     */
    protected static void enableExtendedKeyboard() {
        extendedKeyboardSupport = true;
    }

    /**
     * Restarts game canvas.
     */
    protected final void restartCanvas() {
        flagF = false;
        canvas.resetIdleTimer(0L);
    }

    /**
     * Displays game canvas.
     */
    protected final void showCanvas() {
        canvas.requestRepaint(true);
    }

    /**
     * Hides game canvas.
     */
    protected final void hideCanvas() {
        canvas.clearReady(false);
    }

    /**
     * Maps extended key codes into WTK keys.
     * @param map the mapping of extended keys to WTK keys.
     */
    protected final void mapKeys(final int[][] map) {
        // Each row is {extended key code, WTK key code} and needs at least two entries. Rows whose
        // extended code makes isExtraKeyFull return true are skipped.
        int k1, k2;
        for (int i = 0; i < map.length; i++) {
            k1 = map[i][0];
            k2 = map[i][1];
            if (!canvas.isExtraKeyFull(k1)) {
                canvas.recordExtraKey(k1, k2);
            }
        }
    }

    /**
     * Determines whether the canvas provides support for service repaints.
     * @return flag denoting service repaints support.
     */
    public static final boolean hasServiceRepaintsSupport() {
        // The capability flags are static so that code holding no Main reference, such as
        // GameLogic.paintFrame, can read them. They change only through the static setters above.
        return serviceRepaintsSupport;
    }

    /**
     * Determines whether landscape mode is supported.
     * @return flag denoting landscape mode support.
     */
    public static final boolean hasLandscapeSupport() {
        return landscapeSupport;
    }

    /**
     * Determines whether commands are supported.
     * @return flag denoting commands support.
     */
    public static final boolean hasCommandsSupport() {
        // This is a fixed answer; no setter exists for this capability.
        return false;
    }

    /**
     * Determines whether touch screen is supported.
     * @return flag denoting touch screen support.
     */
    public static final boolean hasTouchScreenSupport() {
        return touchScreenSupport;
    }

    /**
     * Determines whether extended keyboard is supported.
     * @return flag denoting extended keyboard support.
     */
    public static final boolean hasExtendedKeyboardSupport() {
        return extendedKeyboardSupport;
    }

    /**
     * Determines whether manual interruption is supported.
     * @return flag denoting manual interruption support.
     */
    public static final boolean hasManualInterruptionSupport() {
        return false;
    }

    /**
     * Determines whether back buffer is supported.
     * @return flag denoting back buffer support.
     */
    public static final boolean hasBackBufferSupport() {
        return false;
    }

    /**
     * Determines whether clip rect resize function is broken on the device.
     * @return flag denoting clip rect fix enabling.
     */
    public static final boolean hasClipRectFix() {
        return false;
    }

    /**
     * Determines whether image size detection is broken on the device.
     * @return flag denoting image size fix enabling.
     */
    public static final boolean hasImageSizeFix() {
        return false;
    }

    /**
     * Determines whether additional garbage collector calls should happen.
     * @return flag denoting garbage collector fix enabling.
     */
    public static final boolean hasGarbageCollectorFix() {
        return false;
    }

    // -----
    // image
    // -----

    /**
     * Determines which type of images is used.
     * @return the type of images used by the application.
     */
    public static final int getImageType() {
        // This stays zero until setImageTypeMidp20 is called, and zero matches none of the IMAGE_
        // constants.
        return imageType;
    }

}
