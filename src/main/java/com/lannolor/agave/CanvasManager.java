/*
 * Connects a MIDP Canvas to the GameLogic controller: it builds the canvas by reflection, runs it
 * on its own thread, and forwards paint, key, pointer, command and size events to the controller,
 * keeping screen dimensions in GameLogic's static fields. Raw key codes pass through mapKey, which
 * looks them up in a table that initKeyMap fills by probing the canvas's game actions and key
 * names and then adding vendor defaults. tick replays a held key through held() at repeat
 * intervals before advancing the logic, and throttle pads each frame to frameInterval by sleeping.
 * paint draws either directly or through an off-screen image. initKeyMap queries the canvas, so
 * resume has to follow createCanvas, and createBackBuffer must have run before paint takes the
 * back-buffer path.
 */
package com.lannolor.agave;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameView2;

public final class CanvasManager {

    private GameLogic controller;
    private Main midlet;
    private Canvas canvas;
    private Thread thread;
    /**
     * Set by requestExit; the MIDlet only exits when exitIfRequested is later polled and finds it
     * true.
     */
    public boolean exitRequested;
    /**
     * Target frame length in milliseconds used by throttle; it is 0 until resetFrameRate sets 62,
     * and while it is 0 throttle never sleeps for a non-negative frame time.
     */
    private int frameInterval;
    /**
     * Last frame time as clamped by throttle; after a sleep it holds frameInterval rather than the
     * measured value.
     */
    private static int frameTime;
    /**
     * Off-screen image of the screen size at the time createBackBuffer ran; null until then, with
     * backGraphics drawing into it.
     */
    private Image backBuffer;
    private Graphics backGraphics;
    private boolean repaintRequested;
    private boolean ready;
    /**
     * Read once in the constructor from the microedition.platform property; it may be null, and
     * initKeyMap then picks vendor style 0.
     */
    private String platform;
    /**
     * Span in milliseconds beyond which checkIdle calls onIdle; it starts at 0 and resetIdleTimer
     * sets it back to 0.
     */
    private long idleThreshold;

    private static final unnamed.Logger log = unnamed.Logger.create("CanvasManager");

    static {
        unnamed.Logger.createVerbose("CanvasManager");
    }

    /**
     * Raw code of the most recent press; only this key repeats, and only a release of this same
     * code stops the repeat.
     */
    private int currentKey;
    /**
     * Time of the press or of the last held() call; tick measures both repeat delays from it.
     */
    private long lastEventTime;
    private boolean keyHeld;
    /**
     * True from a press until the first held(), so the first repeat waits initialRepeatDelay and
     * later ones repeatDelay.
     */
    private boolean initialDelayPending;

    /**
     * Public and static, so other code can retune the repeat timing; both delays are compared with
     * a strict greater-than in tick.
     */
    public static int initialRepeatDelay = 50;
    public static int repeatDelay = 50;

    /**
     * Raw key code for each of actions 0–9 (LEFT to CLEAR, as named by actionName);
     * Integer.MAX_VALUE means unmapped, but every slot is 0 until initKeyMap first runs.
     */
    private final int[] mappedKeys;
    /**
     * Up to three more raw codes for each of 20 actions, including KEY0–KEY9; filled by
     * recordExtraKey and read by mapKey only while extendedKeys is set.
     */
    private final int[][] extraKeys;
    /**
     * Number of used slots in each extraKeys row, from 0 to 3; it is also the index the next
     * recordExtraKey writes.
     */
    private final int[] extraKeyCounts;
    /**
     * Once set by enableExtendedKeys it stays set; nothing in this class clears it.
     */
    private boolean extendedKeys;

    /**
     * Links both ways: the controller receives this manager and the MIDlet here, while the canvas
     * itself is only built later by createCanvas.
     */
    public CanvasManager(GameLogic controller, Main midlet) {
        mappedKeys = new int[10];
        extraKeys = new int[20][3];
        extraKeyCounts = new int[20];
        exitRequested = false;
        this.controller = controller;
        this.midlet = midlet;
        this.controller.setCanvas(this);
        this.controller.setMidlet(midlet);
        backBuffer = null;
        backGraphics = null;
        platform = System.getProperty("microedition.platform");
    }

    /**
     * Static, so it can set the size before any manager or canvas exists; halfWidth uses integer
     * division, for example 175 gives 87.
     */
    public static void setSize(int w, int h) {
        GameLogic.width = w;
        GameLogic.height = h;
        GameLogic.halfWidth = GameLogic.width / 2;
        log.debug(new StringBuffer().append("set size: ").append(w).append(" x ").append(h).toString());
    }

    /**
     * The current size is always replaced, but the landscape fields change only when landscape is
     * supported and w > h, so a portrait size such as 240 x 320 leaves the last landscape size in
     * place; checkExit runs on every size change when landscape is supported.
     */
    public final void onSizeChanged(int w, int h) {
        log.debug(new StringBuffer().append("size changed: ").append(w).append(" x ").append(h).toString());
        log.debug(new StringBuffer().append("Main.hasLandscapeSupport(): ").append(Main.hasLandscapeSupport()).toString());
        GameLogic.width = w;
        GameLogic.height = h;
        GameLogic.halfWidth = w / 2;
        if (Main.hasLandscapeSupport()) {
            if (w > h) {
                GameLogic.landscapeWidth = w;
                GameLogic.landscapeHeight = h;
                GameLogic.landscapeHalfWidth = w / 2;
            }
            controller.checkExit();
        }
    }

    /**
     * A square screen counts as portrait, and without landscape support the answer is always
     * portrait.
     */
    public static boolean isPortrait() {
        if (Main.hasLandscapeSupport()) {
            if (GameLogic.width <= GameLogic.height) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Takes the GameLogic size at call time, so an image made before a size change keeps the old
     * dimensions.
     */
    public final void createBackBuffer() {
        backBuffer = Image.createImage(GameLogic.width, GameLogic.height);
        backGraphics = backBuffer.getGraphics();
    }

    /**
     * The threshold becomes 0, so checkIdle then calls onIdle for any end time later than the
     * start time.
     */
    public final void resetIdleTimer(long time) {
        idleThreshold = 0L;
    }

    /**
     * 62 ms per frame gives about 16 frames per second (1000 / 62 is about 16.1).
     */
    public final void resetFrameRate() {
        frameInterval = 62;
    }

    public final void requestRepaint(boolean force) {
        repaintRequested = true;
    }

    public final void clearReady(boolean val) {
        ready = false;
    }

    /**
     * Delegates to MIDlet.platformRequest, whose result in MIDP is true when the MIDlet must exit
     * before the request can be served; ConnectionNotFoundException passes through to the caller.
     */
    public final boolean openUrl(String url) throws ConnectionNotFoundException {
        return midlet.platformRequest(url);
    }

    public final void requestExit() {
        exitRequested = true;
    }

    /**
     * Exit happens here, on the caller's thread, not when requestExit is called.
     */
    public final void exitIfRequested() {
        if (exitRequested) {
            midlet.exitMidlet();
        }
    }

    public final boolean isExitRequested() {
        return exitRequested;
    }

    public final boolean isReady() {
        return ready;
    }

    public final String getPlatform() {
        return platform;
    }

    /**
     * createCanvas must have run, since canvas is null until then; full-screen mode is switched on
     * after the canvas becomes current.
     */
    public final void showCanvas() {
        midlet.getDisplay().setCurrent(canvas);
        canvas.setFullScreenMode(true);
    }

    /**
     * Drives key repeat before each logic step. Example with both delays at 50: a press at t =
     * 1000 gives no held() on a tick at 1040, one at 1060, and the next only on a tick after 1110;
     * repeats can fire no more often than ticks arrive.
     */
    public final void tick() {
        int k = currentKey;
        if (keyHeld) {
            long t = System.currentTimeMillis();
            if (initialDelayPending) {
                // First repeat: waits initialRepeatDelay after the press, then switches to the
                // shorter repeat rhythm.
                if (t - lastEventTime > initialRepeatDelay) {
                    initialDelayPending = false;
                    lastEventTime = t;
                    controller.held(mapKey(k));
                }
            } else if (t - lastEventTime > repeatDelay) {
                lastEventTime = t;
                controller.held(mapKey(k));
            }
        }
        // The logic advances on every call, whether or not a key is held.
        controller.tick();
        // Counts ticks, not painted frames.
        GameLogic.frameCount = GameLogic.frameCount + 1;
    }

    /**
     * With back-buffer support the frame goes to backGraphics and the finished image is copied in
     * one draw; that path needs createBackBuffer to have set backGraphics first.
     */
    public final void paint(Graphics g) {
        if (Main.hasBackBufferSupport()) {
            paintCanvas(backGraphics);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image's top-left corner lands at
            // 0, 0.
            g.drawImage(backBuffer, 0, 0, 20);
        } else {
            paintCanvas(g);
        }
        // On devices with this flag a garbage collection is requested after every paint.
        if (Main.hasGarbageCollectorFix()) {
            Runtime.getRuntime().gc();
        }
    }

    private void paintCanvas(Graphics g) {
        controller.paintFrame(g);
    }

    /**
     * Sleeps for whatever is left of frameInterval. Example with frameInterval 62: a 40 ms frame
     * sleeps 22 ms; a 70 ms frame does not sleep; a 600 ms frame exceeds 500, is counted as 62,
     * and does not sleep either.
     */
    public final void throttle(int frameTimeMs) {
        // Frames over 500 ms are treated as exactly one interval, so a long stall never produces a
        // sleep.
        if (frameTimeMs > 500) {
            frameTime = frameInterval;
        } else {
            frameTime = frameTimeMs;
        }
        long delta;
        if ((delta = frameInterval - frameTime) > 0) {
            // Records the padded length, so frameTime reads as the full interval after a sleep.
            frameTime = frameInterval;
            try {
                Thread.sleep(delta);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Calls onIdle when the span between the two times exceeds idleThreshold; with the threshold
     * at 0, any positive span triggers it.
     */
    public final void checkIdle(long startTime, long endTime) {
        if (endTime - startTime > idleThreshold) {
            controller.onIdle();
        }
    }

    /**
     * Each press becomes the repeating key, replacing any key still held, and restarts the initial
     * delay; pressed() gets the mapped code right away.
     */
    public final void onKeyPressed(int keyCode) {
        currentKey = keyCode;
        keyHeld = true;
        initialDelayPending = true;
        lastEventTime = System.currentTimeMillis();
        controller.pressed(mapKey(keyCode));
    }

    public final void onKeyReleased(int keyCode) {
        // Releasing an older key while a newer one is down leaves the newer key repeating, yet
        // released() is still sent for the older key.
        if (keyCode == currentKey) {
            keyHeld = false;
        }
        controller.released(mapKey(keyCode));
    }

    /**
     * Pointer coordinates go to the controller unchanged, with no key mapping.
     */
    public final void dispatchPressed(int x, int y) {
        controller.pointerPressed(x, y);
    }

    public final void dispatchDragged(int x, int y) {
        controller.pointerDragged(x, y);
    }

    public final void dispatchReleased(int x, int y) {
        controller.pointerReleased(x, y);
    }

    /**
     * The command is handed to the controller's queueCommand instead of being acted on here, after
     * its label is logged.
     */
    public final void onCommand(Command cmd) {
        log.debug(new StringBuffer().append("command action: ").append(cmd.getLabel()).toString());
        controller.queueCommand(cmd);
    }

    /**
     * Turns on the extraKeys lookup in mapKey, including the KEY0–KEY9 actions.
     */
    public final void enableExtendedKeys(boolean b) {
        extendedKeys = true;
    }

    /**
     * Turns a raw key code into a fixed action code: the code is looked up as an action index,
     * first in mappedKeys and then in extraKeys, and the index selects the result; codes found in
     * neither table come back unchanged.
     */
    private int mapKey(int keyCode) {
        int action = Integer.MAX_VALUE;
        // The first matching slot wins, so a code listed under two actions resolves to the lower
        // index.
        for (int i = 0; i < 10; i++) {
            if (mappedKeys[i] == keyCode) {
                action = i;
                break;
            }
        }
        // A match here overrides the mappedKeys result; break only leaves the inner loop, so the
        // last row holding the code decides.
        if (extendedKeys) {
            for (int i = 0; i < 20; i++) {
                for (int j = 0; j < 3; j++) {
                    if (extraKeys[i][j] == keyCode) {
                        action = i;
                        break;
                    }
                }
            }
        }
        // Actions 0–9 map to fixed codes; for example, a raw code stored in mappedKeys[3] (DOWN)
        // returns 87.
        switch (action) {
            case 0:
                return 88;
            case 1:
                return 85;
            case 2:
                return 86;
            case 3:
                return 87;
            case 4:
                return 91;
            case 5:
                return 89;
            case 6:
                return 90;
            case 7:
                return 92;
            case 8:
                return 95;
            case 9:
                return 96;
        }
        // Actions 10–19 (KEY0–KEY9) give 48–57, the MIDP KEY_NUM0 to KEY_NUM9 codes, and only when
        // extended keys are on.
        if (extendedKeys) {
            switch (action) {
                case 10:
                    return 48;
                case 11:
                    return 49;
                case 12:
                    return 50;
                case 13:
                    return 51;
                case 14:
                    return 52;
                case 15:
                    return 53;
                case 16:
                    return 54;
                case 17:
                    return 55;
                case 18:
                    return 56;
                case 19:
                    return 57;
            }
        }
        // Unmatched codes pass through as they are, for example 35 stays 35; action
        // Integer.MAX_VALUE means no table held the code.
        return keyCode;
    }

    /**
     * Rebuilds the key table in three phases: probing every listed raw code, an optional swap of
     * the soft keys, then vendor defaults for whatever is still unmapped. Within probing, each
     * action keeps the first code that qualifies, so the order of keyCodes decides between
     * candidates.
     */
    public final void initKeyMap(String vendor, boolean altLayout) {
        // Resetting to the sentinel also empties extraKeys, so recordExtraKey calls must come
        // after this method or they are lost.
        for (int i = 0; i < 10; i++) {
            mappedKeys[i] = Integer.MAX_VALUE;
        }
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 3; j++) {
                extraKeys[i][j] = Integer.MAX_VALUE;
            }
        }
        for (int i = 0; i < 20; i++) {
            extraKeyCounts[i] = 0;
        }
        // Raw key codes probed for their game action and key name
        int[] keyCodes = {122, 80, 30, 29, 28, 27, 26, 25, 24, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8,
                7, 6, 5, 4, 3, 2, 1, 0, -1, -4, -5, -2, -3, -8, -9, -10, -16, -11, -6, -7, -12, -13, -14, -15, -17, -18,
                -19, -20, -21, -22, -23, -24, -25, -26, -27, -28, -29, -30, -59, -60, -61, -62, -202, -203, -204};
        for (int i = 0; i < keyCodes.length; i++) {
            int keyCode = keyCodes[i];
            int gameAction = Integer.MAX_VALUE;
            boolean hasGameAction = false;
            String keyName = "n/a";
            boolean hasKeyName = false;
            // In MIDP getGameAction throws IllegalArgumentException for a code the device lacks;
            // the catch lets probing go on, and a null canvas fails the same way, leaving only
            // vendor defaults.
            try {
                gameAction = canvas.getGameAction(keyCode);
                hasGameAction = true;
            } catch (Exception e) {
            }
            try {
                // Names are lower-cased for the substring tests; a null name makes toLowerCase
                // throw, and the key then counts as unnamed, with keyName still "n/a".
                keyName = canvas.getKeyName(keyCode).toLowerCase();
                hasKeyName = true;
            } catch (Exception e) {
            }
            // A key first tries the game-action route; it may then also be mapped by name below,
            // for a different action.
            if (hasGameAction && gameAction != Integer.MAX_VALUE && !isDialKey(keyCode)) {
                switch (gameAction) {
                    case Canvas.UP:
                        // Direction keys are taken only if they have a name and the name contains
                        // neither "selection" nor "wybor".
                        if (!isKeyMapped(1) && !contains(keyName, "selection") && !contains(keyName, "wybor")
                                && !contains(keyName, "n/a")) {
                            setKeyMapping(1, keyCode);
                        }
                        break;
                    case Canvas.LEFT:
                        if (!isKeyMapped(0) && !contains(keyName, "selection") && !contains(keyName, "wybor")
                                && !contains(keyName, "n/a")) {
                            setKeyMapping(0, keyCode);
                        }
                        break;
                    case Canvas.RIGHT:
                        if (!isKeyMapped(2) && !contains(keyName, "selection") && !contains(keyName, "wybor")
                                && !contains(keyName, "n/a")) {
                            setKeyMapping(2, keyCode);
                        }
                        break;
                    case Canvas.DOWN:
                        if (!isKeyMapped(3) && !contains(keyName, "selection") && !contains(keyName, "wybor")
                                && !contains(keyName, "n/a")) {
                            setKeyMapping(3, keyCode);
                        }
                        break;
                    case Canvas.FIRE:
                        // FIRE is refused for names containing soft, call, send, confirm, enter or
                        // space.
                        if (!isKeyMapped(4) && !contains(keyName, "soft") && !contains(keyName, "call")
                                && !contains(keyName, "send") && !contains(keyName, "confirm") && !contains(keyName, "enter")
                                && !contains(keyName, "space")) {
                            setKeyMapping(4, keyCode);
                        }
                        break;
                    default:
                        break;
                }
            }
            if (hasKeyName && keyName != null && !keyName.equals("n/a") && !isDialKey(keyCode)) {
                // Soft-key names: "soft 1" or any name with "left" gives LEFT_SOFT, and "soft 2",
                // "soft 4" or a name with "right" gives RIGHT_SOFT; a name such as "soft 12" can
                // fill both actions.
                if (contains(keyName, "soft")) {
                    if (!isKeyMapped(5) && (contains(keyName, "1") || contains(keyName, "left"))) {
                        setKeyMapping(5, keyCode);
                    }
                    if (!isKeyMapped(6)
                            && (contains(keyName, "2") || contains(keyName, "4") || contains(keyName, "right"))) {
                        setKeyMapping(6, keyCode);
                    }
                    // "soft 3" goes to MIDDLE_SOFT, except for raw code -8, which goes to BACK
                    // instead.
                    if (!isKeyMapped(7) && contains(keyName, "3") && keyCode != -8) {
                        setKeyMapping(7, keyCode);
                    }
                    if (!isKeyMapped(8) && contains(keyName, "3") && keyCode == -8) {
                        setKeyMapping(8, keyCode);
                    }
                } else if (!contains(keyName, "selection") && !contains(keyName, "wybor")) {
                    if (contains(keyName, "action")) {
                        if (!isKeyMapped(5) && contains(keyName, "left")) {
                            setKeyMapping(5, keyCode);
                        }
                        if (!isKeyMapped(6) && contains(keyName, "right")) {
                            setKeyMapping(6, keyCode);
                        }
                    } else if (contains(keyName, "game")) {
                        // The search starts at index 4 so the "a" inside "game" does not count:
                        // "game a" matches at index 5 and gives LEFT_SOFT, and "game b" gives
                        // RIGHT_SOFT.
                        if (!isKeyMapped(5) && containsAfterPrefix(keyName, "a")) {
                            setKeyMapping(5, keyCode);
                        }
                        if (!isKeyMapped(6) && containsAfterPrefix(keyName, "b")) {
                            setKeyMapping(6, keyCode);
                        }
                    } else if (contains(keyName, "z")) {
                        if (!isKeyMapped(7)) {
                            setKeyMapping(7, keyCode);
                        }
                    } else if (!isKeyMapped(4) && (contains(keyName, "navi-center")
                            || contains(keyName, "center") || contains(keyName, "select"))) {
                        setKeyMapping(4, keyCode);
                    } else if (!isKeyMapped(0) && contains(keyName, "left") && !contains(keyName, "action")) {
                        setKeyMapping(0, keyCode);
                    } else if (!isKeyMapped(2) && contains(keyName, "right") && !contains(keyName, "action")) {
                        setKeyMapping(2, keyCode);
                    } else if (!isKeyMapped(1) && contains(keyName, "up") && !contains(keyName, "side")
                            && !contains(keyName, "scroll") && !contains(keyName, "vol") && !contains(keyName, "flip")) {
                        setKeyMapping(1, keyCode);
                    } else if (!isKeyMapped(3) && contains(keyName, "down") && !contains(keyName, "side")
                            && !contains(keyName, "scroll") && !contains(keyName, "vol") && !contains(keyName, "flip")) {
                        setKeyMapping(3, keyCode);
                    } else if (!isKeyMapped(8)
                            && (contains(keyName, "end") || contains(keyName, "on/off") || contains(keyName, "back") || contains(keyName, "call"))) {
                        setKeyMapping(8, keyCode);
                    } else if (altLayout && !isKeyMapped(9) || !altLayout && !isKeyMapped(8)) {
                        // "clear" or "del" qualifies on its own; a bare "c" needs game action 0,
                        // so it fails when getGameAction threw and gameAction stayed
                        // Integer.MAX_VALUE.
                        if (contains(keyName, "clear") || contains(keyName, "del") || keyName.equals("c")
                                && gameAction == 0) {
                            // With the standard layout the clear key fills both CLEAR and BACK;
                            // with altLayout it fills CLEAR only.
                            if (!altLayout) {
                                setKeyMapping(9, keyCode);
                                setKeyMapping(8, keyCode);
                            } else {
                                setKeyMapping(9, keyCode);
                            }
                        }
                    }
                } else {
                    // Names containing "selection" or "wybor" only fill the soft keys, by
                    // left/lewo and right/prawo.
                    if (!isKeyMapped(5) && (contains(keyName, "left") || contains(keyName, "lewo"))) {
                        setKeyMapping(5, keyCode);
                    }
                    if (!isKeyMapped(6) && (contains(keyName, "right") || contains(keyName, "prawo"))) {
                        setKeyMapping(6, keyCode);
                    }
                }
            }
        }
        // The vendor string is lower-cased and tested against four substrings in order, and the
        // first match sets style 1, 2, 100 or 101; no match or a null vendor leaves style 0.
        int vendorStyle = 0;
        if (vendor != null) {
            vendorStyle = 0;
            String vendorString = vendor;
            if (vendor != null) {
                String lower = vendorString.toLowerCase();
                vendorStyle = 0;
                if (contains(lower, "sony") || contains(lower, "ericsson")) {
                    vendorStyle = 1;
                } else if (contains(lower, "nokia")) {
                    vendorStyle = 2;
                } else if (contains(lower, "symbian os")) {
                    vendorStyle = 100;
                } else if (contains(lower, "symbianj2me")) {
                    vendorStyle = 101;
                } else {
                    vendorStyle = 0;
                }
            }
        }
        // Swap the soft keys when only -6/-7 were found as soft keys
        if (mappedKeys[7] == Integer.MAX_VALUE && mappedKeys[8] == Integer.MAX_VALUE && mappedKeys[9] == Integer.MAX_VALUE
                && mappedKeys[5] == -6 && mappedKeys[6] == -7) {
            int tmp = mappedKeys[5];
            int tmp2 = mappedKeys[6];
            mappedKeys[5] = tmp2;
            mappedKeys[6] = tmp;
        }
        // Vendor defaults for actions still unmapped
        int vendorStyleCode = vendorStyle;
        for (int i = 0; i < mappedKeys.length; i++) {
            if (!isKeyMapped(i)) {
                int keyCode = Integer.MAX_VALUE;
                // Styles 1 and 2 give the same direction, FIRE and soft-key codes, style 1 also
                // sets BACK to -11, styles 100 and 101 only set FIRE, and style 0 adds nothing.
                switch (vendorStyleCode) {
                    case 1:
                        switch (i) {
                            case 0:
                                keyCode = -3;
                                break;
                            case 1:
                                keyCode = -1;
                                break;
                            case 2:
                                keyCode = -4;
                                break;
                            case 3:
                                keyCode = -2;
                                break;
                            case 4:
                                keyCode = -5;
                                break;
                            case 5:
                                keyCode = -6;
                                break;
                            case 6:
                                keyCode = -7;
                                break;
                            case 8:
                                keyCode = -11;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (i) {
                            case 0:
                                keyCode = -3;
                                break;
                            case 1:
                                keyCode = -1;
                                break;
                            case 2:
                                keyCode = -4;
                                break;
                            case 3:
                                keyCode = -2;
                                break;
                            case 4:
                                keyCode = -5;
                                break;
                            case 5:
                                keyCode = -6;
                                break;
                            case 6:
                                keyCode = -7;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 100:
                        switch (i) {
                            case 4:
                                keyCode = 13;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 101:
                        switch (i) {
                            case 4:
                                keyCode = -5;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // Integer.MAX_VALUE here means the style has no default for this action, so the
                // slot stays unmapped.
                if (keyCode != Integer.MAX_VALUE) {
                    setKeyMapping(i, keyCode);
                }
            }
        }
    }

    /**
     * Appends to the action's row in extraKeys; action must be 0–19, and a fourth call for the
     * same action throws ArrayIndexOutOfBoundsException, which isExtraKeyFull lets callers check
     * first.
     */
    public final void recordExtraKey(int action, int keyCode) {
        int idx = extraKeyCounts[action];
        extraKeys[action][idx] = keyCode;
        extraKeyCounts[action]++;
        log.debug(new StringBuffer().append(actionName(action)).append("[").append(idx).append("]: ").append(keyCode).toString());
    }

    /**
     * Overwrites any earlier code for the action and logs it by name.
     */
    private void setKeyMapping(int action, int keyCode) {
        mappedKeys[action] = keyCode;
        log.debug(new StringBuffer().append(actionName(action)).append(": ").append(keyCode).toString());
    }

    /**
     * Matches the MIDP KEY_NUM0–KEY_NUM9 codes (48–57), KEY_STAR (42) and KEY_POUND (35).
     */
    private static boolean isDialKey(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57 || keyCode == 42 || keyCode == 35) {
            return true;
        }
        return false;
    }

    /**
     * Case-sensitive, so it depends on keyName and the vendor string having been lower-cased
     * first.
     */
    private static boolean contains(String str, String sub) {
        if (str.indexOf(sub) != -1) {
            return true;
        }
        return false;
    }

    /**
     * indexOf with a start of 4 returns -1 when the string is shorter, so names of five characters
     * or fewer cannot contain sub at index 5 or beyond, and a name like "a" never matches.
     */
    private static boolean containsAfterPrefix(String str, String sub) {
        if (str.indexOf(sub, 4) != -1) {
            return true;
        }
        return false;
    }

    /**
     * Relies on the Integer.MAX_VALUE sentinel; before initKeyMap every slot holds 0, which counts
     * as mapped.
     */
    private boolean isKeyMapped(int action) {
        if (mappedKeys[action] != Integer.MAX_VALUE) {
            return true;
        }
        return false;
    }

    public final boolean isExtraKeyFull(int action) {
        if (extraKeyCounts[action] >= 3) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same numbering as mappedKeys, extraKeys and mapKey, and serves only the debug log
     * lines.
     */
    private static String actionName(int action) {
        switch (action) {
            case 0:
                return "LEFT";
            case 1:
                return "UP";
            case 2:
                return "RIGHT";
            case 3:
                return "DOWN";
            case 4:
                return "FIRE";
            case 5:
                return "LEFT_SOFT";
            case 6:
                return "RIGHT_SOFT";
            case 7:
                return "MIDDLE_SOFT";
            case 8:
                return "BACK";
            case 9:
                return "CLEAR";
            case 10:
                return "KEY0";
            case 11:
                return "KEY1";
            case 12:
                return "KEY2";
            case 13:
                return "KEY3";
            case 14:
                return "KEY4";
            case 15:
                return "KEY5";
            case 16:
                return "KEY6";
            case 17:
                return "KEY7";
            case 18:
                return "KEY8";
            case 19:
                return "KEY9";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Sets up the key map and the frame rate once the canvas exists.
     */
    public final void resume() {
        // The platform property serves as the vendor string, and with altLayout false a clear key
        // can also take BACK.
        initKeyMap(getPlatform(), false);
        resetFrameRate();
    }

    public final void startThread() {
        // A resume after a pause finds the loop still running: the logic resumes in it. An app that
        // restarts itself calls this from its own loop's last step, which needs a new loop.
        if (thread != null && thread.isAlive() && thread != Thread.currentThread()) {
            controller.onResume();
            return;
        }
        // The canvas must implement Runnable, or this cast throws ClassCastException; the new
        // thread runs the canvas's run method.
        thread = new Thread((Runnable) canvas);
        thread.start();
    }

    /**
     * Keeps the built canvas for showCanvas, startThread and initKeyMap; if instantiation fails
     * the field becomes null.
     */
    public final Displayable createCanvas(int type, CanvasManager manager) throws ClassNotFoundException {
        canvas = instantiateCanvas(manager, true);
        return canvas;
    }

    private static Canvas instantiateCanvas(CanvasManager manager, boolean simulation) throws ClassNotFoundException {
        // Throws ClassNotFoundException when GameCanvas is absent, before GameView2 is loaded.
        Class.forName("javax.microedition.lcdui.game.GameCanvas");
        Canvas canvas = null;
        Class canvasClass = Class.forName("unnamed.GameView2");
        try {
            // newInstance needs an accessible no-argument constructor; on failure the trace is
            // printed and null is returned, and setGame passes simulation as true.
            canvas = (Canvas) canvasClass.newInstance();
            ((GameView2) canvas).setGame(manager, simulation);
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
        return canvas;
    }
}
