package com.lannolor.agave;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ba;

/**
 * Core game view managing the canvas lifecycle, game loop, rendering,
 * keyboard input, and platform-specific key mapping.
 */
public final class GameView {

	/** Reference to the MIDlet entry point for lifecycle control. */
	private Main midlet;

	private GameEngine engine;

	private Canvas canvas;

	/**
	 * Public and never cleared here; once set, every later exitIfRequested call exits.
	 */
	public boolean exitRequested = false;

	private Thread thread;

	/**
	 * Target frame time in milliseconds for thread sleep budgeting.
	 */
	private int frameBudget;

	/**
	 * Last measured frame time, used for frame-rate throttling.
	 */
	private static int lastSleep;

	/** Off-screen buffer for double-buffered rendering. */
	private Image backBuffer;

	private Graphics backGraphics;

	private boolean needsRedraw;

	private boolean visible;

	private String platform;

	/** Interval after which checkTimeout forces a redraw. */
	private long timeout;

	/** Key code of the last pressed key. */
	private int lastKey;

	/**
	 * Timestamp in milliseconds of the last key-repeat event processed.
	 */
	private long lastKeyTime;

	private boolean keyHeld;

	private boolean repeating;

	/**
	 * Initial delay in milliseconds before key-hold repeat enters steady
	 * state.
	 */
	public static int repeatDelay = 50;

	/** Milliseconds between repeated key events after the initial delay. */
	public static int repeatInterval = 50;

	/**
	 * Device key codes for each logical key slot, built by initKeyMap.
	 */
	private final int[] keyMap = new int[10];

	private final int[][] keyMapExtra = new int[20][3];

	private final int[] keyState = new int[20];

	/**
	 * Creates a game view wired to the given engine and midlet.
	 *
	 * @param engine the game logic engine
	 * @param midlet the MIDlet entry point for lifecycle control
	 */
	public GameView(GameEngine engine, Main midlet) {
		// The engine gets a back-reference before any other field is set.
		this.engine = engine;
		this.midlet = midlet;
		this.engine.setView(this);
		this.backBuffer = null;
		this.backGraphics = null;
		this.platform = System.getProperty("microedition.platform");
	}

	/**
	 * Sets the canvas dimensions and propagates them to the engine.
	 *
	 * @param width the canvas width in pixels
	 * @param height the canvas height in pixels
	 */
	public final void applySize(int width, int height) {
		// The portrait fields are written before setScreenSize. With landscape support,
		// applySize(320, 240) leaves screenWidth 320 and halfWidth 160, and also sets
		// landscapeWidth 320 and landscapeHalfWidth 160.
		GameEngine.screenWidth = width;
		GameEngine.screenHeight = height;
		GameEngine.halfWidth = GameEngine.screenWidth / 2;
		setScreenSize(width, height);
	}

	/**
	 * Stores the screen size as landscape dimensions when landscape is
	 * supported and the width exceeds the height, otherwise as portrait
	 * dimensions.
	 *
	 * @param width the screen width to set
	 * @param height the screen height to set
	 */
	public static void setScreenSize(int width, int height) {
		if (Main.hasLandscapeSupport()) {
			// A landscape size updates only the landscape fields, so the portrait fields keep
			// their previous values.
			if (width > height) {
				GameEngine.landscapeWidth = width;
				GameEngine.landscapeHeight = height;
				GameEngine.landscapeHalfWidth = width / 2;
				return;
			}
			GameEngine.screenWidth = width;
			GameEngine.screenHeight = height;
			GameEngine.halfWidth = width / 2;
			return;
		}
		GameEngine.screenWidth = width;
		GameEngine.screenHeight = height;
		GameEngine.halfWidth = width / 2;
	}

	/**
	 * Returns true if the device is in portrait orientation.
	 *
	 * @return true for portrait, false for landscape
	 */
	public static boolean isPortrait() {
		if (Main.hasLandscapeSupport()) {
			// A square screen counts as portrait.
			if (GameEngine.screenWidth <= GameEngine.screenHeight) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Allocates an off-screen image buffer for double-buffered drawing.
	 */
	public final void createBackBuffer() {
		// Uses the portrait fields, so it must run after applySize; paint draws into this buffer
		// when back-buffer support is on.
		backBuffer = Image.createImage(GameEngine.screenWidth, GameEngine.screenHeight);
		backGraphics = backBuffer.getGraphics();
	}

	public final void resetTimer(long time) {
		timeout = 0;
	}

	public final void setTargetFrameTime() {
		// 62 ms per frame is about 16 frames per second.
		frameBudget = 62;
	}

	public final void markDirty(boolean force) {
		needsRedraw = true;
	}

	public final void clearVisible(boolean flag) {
		visible = false;
	}

	/**
	 * Opens a URL through the MIDlet's platform request.
	 *
	 * @param url the URL to open
	 * @return the result of the MIDlet's platformRequest
	 */
	public final boolean openUrl(String url) {
		return midlet.platformRequest(url);
	}

	/**
	 * Flags the view for exit; exitIfRequested performs it.
	 */
	public final void requestExit() {
		this.exitRequested = true;
	}

	/**
	 * Checks the exit flag and, if set, triggers the MIDlet shutdown.
	 */
	public final void exitIfRequested() {
		if (exitRequested) {
			midlet.exitMidlet();
		}
	}

	/**
	 * Returns true if an exit has been requested via
	 * the {@link #requestExit()} method.
	 *
	 * @return true if exit requested
	 */
	public final boolean isExitRequested() {
		return exitRequested;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final String getPlatform() {
		return platform;
	}

	public final int getLastKey() {
		return lastKey;
	}

	public final void update() {
		System.currentTimeMillis();
		// Only one key is tracked for repeats; a new press replaces it.
		final int key = this.lastKey;
		if (keyHeld) {
			final long now = System.currentTimeMillis();
			// While repeating is true the key is still in its initial delay, so the first repeat
			// waits repeatDelay and later repeats wait repeatInterval. With both at 50, a held key
			// repeats each time more than 50 ms have passed.
			if (repeating) {
				if (now - lastKeyTime > repeatDelay) {
					repeating = false;
					lastKeyTime = now;
					engine.onKeyRepeated(mapKey(key));
				}
			} else {
				if (now - lastKeyTime > repeatInterval) {
					lastKeyTime = now;
					engine.onKeyRepeated(mapKey(key));
				}
			}
		}
		engine.update();
		// Counted after the engine update, so the engine sees the count from before this frame.
		GameEngine.frameCount++;
		System.currentTimeMillis();
	}

	public final void paint(final Graphics graphics) {
		System.currentTimeMillis();

		// The back buffer must already exist from createBackBuffer, or this path fails on null
		// graphics.
		if (Main.hasBackBufferSupport()) {
			paintGame(backGraphics);
			graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			paintGame(graphics);
		}

		if (Main.hasGarbageCollectorFix()) {
			Runtime.getRuntime().gc();
		}
		System.currentTimeMillis();
	}

	private void paintGame(final Graphics c) {
		engine.paint(c);
	}

	/**
	 * Throttles the game loop to match the target frame time. Measured
	 * times above 500 ms are treated as exactly the frame budget.
	 */
	public final void throttle(int d) {
		// d is the measured frame time. With the 62 ms budget, d = 20 sleeps 42 ms, d = 70 does
		// not sleep, and d = 600 is treated as 62 and does not sleep.
		if (d > 500) {
			lastSleep = frameBudget;
		} else {
			lastSleep = d;
		}
		// Sleep only for the remaining slack in the frame budget.
		final long remaining = frameBudget - lastSleep;
		if (remaining > 0) {
			lastSleep = frameBudget;
			try {
				Thread.sleep(remaining);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public final void checkTimeout(long now, long lastFlip) {
		// timeout is only ever set to 0, so any positive gap forces a redraw.
		if (now - lastFlip > timeout) {
			engine.redraw();
		}
	}

	/**
	 * Sets repeating so update applies the longer initial delay before the first repeat.
	 */
	public final void startKey(int k) {
		lastKey = k;
		keyHeld = true;
		repeating = true;
		lastKeyTime = System.currentTimeMillis();
		engine.onKeyPressed(mapKey(k));
	}

	public final void stopKey(int k) {
		// Releasing a key other than the tracked one leaves the repeat running, but the release is
		// still passed to the engine.
		if (k == lastKey) {
			keyHeld = false;
		}
		engine.onKeyReleased(mapKey(k));
	}

	public final void keyPressed(int a, int p) {
		engine.onPressed(a, p);
	}

	public final void keyReleased(int action, int digit) {
		engine.onReleased(action, digit);
	}

	public final void keyRepeated(int action, int digit) {
		engine.onRepeated(action, digit);
	}

	public final void flushFrame() {
		engine.redraw();
	}

	public final void redrawFrame() {
		engine.redraw();
	}

	public final void handleCommand(Command c) {
		engine.onCommand(c);
	}

	/**
	 * Translates a device key code found in the key map into the game's
	 * internal key code. Keys without a mapping pass through unchanged.
	 */
	private int mapKey(int key) {
		// Integer.MAX_VALUE means "no slot"; the first slot holding this key code wins.
		int sh = Integer.MAX_VALUE;
		for (int i = 0; i < keyMap.length; i++) {
			if (keyMap[i] == key) {
				sh = i;
				break;
			}
		}
		switch (sh) {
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
		return key;
	}

	/**
	 * Builds the key map by probing a fixed list of key codes with
	 * Canvas.getGameAction and Canvas.getKeyName, then fills still unmapped
	 * slots with vendor-specific defaults.
	 *
	 * Slots: 0 left, 1 up, 2 right, 3 down, 4 fire, 5 left soft key,
	 * 6 right soft key, 7 third soft key, 8 back, 9 clear.
	 *
	 * @param vendor the platform string, or null
	 * @param singleClear true to map clear keys to slot 9 only, false to
	 *                    map them to slots 8 and 9
	 */
	public final void initKeyMap(String vendor, boolean singleClear) {
		// Integer.MAX_VALUE marks a slot as unmapped; isKeyMapped and every fallback below depend
		// on it.
		for (int i = 0; i < keyMap.length; i++) {
			keyMap[i] = Integer.MAX_VALUE;
		}
		for (int i = 0; i < keyMapExtra.length; i++) {
			for (int k = 0; k < 3; k++) {
				keyMapExtra[i][k] = Integer.MAX_VALUE;
			}
		}
		for (int i = 0; i < keyState.length; i++) {
			keyState[i] = 0;
		}

		// Key codes probed for game actions and key names.
		int[] phoneKeys = { 'z', 'P', 30, 29, 28, 27, 26, 25, 24, 23, 22,
				21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6,
				5, 4, 3, 2, 1, 0, -1, -4, -5, -2, -3, -8, -9, -10, -16, -11,
				-6, -7, -12, -13, -14, -15, -17, -18, -19, -20, -21, -22,
				-23, -24, -25, -26, -27, -28, -29, -30, -59, -60, -61, -62,
				-202, -203, -204 };

		// Order matters: a slot keeps the first code that claims it, so earlier entries in
		// phoneKeys take priority.
		for (int i = 0; i < phoneKeys.length; i++) {
			int kc = phoneKeys[i];
			int std = Integer.MAX_VALUE;

			// Check if Canvas maps this code to a standard action
			boolean hasAction = false;
			boolean hasName = false;
			String actName = "n/a";

			// getGameAction and getKeyName throw IllegalArgumentException for codes the device
			// rejects. The probe skips such a code and continues. If canvas is still null, every
			// probe fails and only the vendor defaults apply, so createCanvas must run first.
			try {
				std = canvas.getGameAction(kc);
				hasAction = true;
			} catch (Exception e) {
			}

			try {
				// Lowercased so every name test below ignores case; a key without a name keeps
				// "n/a".
				actName = canvas.getKeyName(kc).toLowerCase();
				hasName = true;
			} catch (Exception e) {
			}

			// Map by game action, skipping slots already assigned and keys
			// whose names mark them as unsuitable.
			if (hasAction && std != Integer.MAX_VALUE && !isNumericKey(kc)) {
				switch (std) {
				case Canvas.UP:
					// Names with "selection" or "wybor" are soft keys, left to the name branch
					// below.
					if (!isKeyMapped(1) && !containsText(actName, "selection")
							&& !containsText(actName, "wybor")
							&& !containsText(actName, "n/a")) {
						keyMap[1] = kc;
					}
					break;
				case Canvas.DOWN:
					if (!isKeyMapped(3) && !containsText(actName, "selection")
							&& !containsText(actName, "wybor")
							&& !containsText(actName, "n/a")) {
						keyMap[3] = kc;
					}
					break;
				case Canvas.LEFT:
					if (!isKeyMapped(0) && !containsText(actName, "selection")
							&& !containsText(actName, "wybor")
							&& !containsText(actName, "n/a")) {
						keyMap[0] = kc;
					}
					break;
				case Canvas.RIGHT:
					if (!isKeyMapped(2) && !containsText(actName, "selection")
							&& !containsText(actName, "wybor")
							&& !containsText(actName, "n/a")) {
						keyMap[2] = kc;
					}
					break;
				case Canvas.FIRE:
					if (!isKeyMapped(4) && !containsText(actName, "soft")
							&& !containsText(actName, "call")
							&& !containsText(actName, "send")
							&& !containsText(actName, "confirm")
							&& !containsText(actName, "enter")
							&& !containsText(actName, "space")
							&& !actName.equals("z")) {
						keyMap[4] = kc;
					}
					break;
				}
			}

			// Map by key name.
			if (hasName && actName != null && !actName.equals("n/a")
					&& !isNumericKey(kc)) {
				if (containsText(actName, "soft")) {
					if (!isKeyMapped(5) && (containsText(actName, "1")
							|| containsText(actName, "left"))) {
						keyMap[5] = kc;
					}
					if (!isKeyMapped(6) && (containsText(actName, "2")
							|| containsText(actName, "4")
							|| containsText(actName, "right"))) {
						keyMap[6] = kc;
					}
					// A "3" soft key goes to slot 8 when its code is -8,
					// otherwise to slot 7.
					if (!isKeyMapped(7) && containsText(actName, "3")
							&& kc != -8) {
						keyMap[7] = kc;
					}
					if (!isKeyMapped(8) && containsText(actName, "3")
							&& kc == -8) {
						keyMap[8] = kc;
					}
				} else if (containsText(actName, "selection")
						|| containsText(actName, "wybor")) {
					if (!isKeyMapped(5) && (containsText(actName, "left")
							|| containsText(actName, "lewo"))) {
						keyMap[5] = kc;
					}
					if (!isKeyMapped(6) && (containsText(actName, "right")
							|| containsText(actName, "prawo"))) {
						keyMap[6] = kc;
					}
				} else if (containsText(actName, "action")) {
					if (!isKeyMapped(5)
							&& containsText(actName, "left")) {
						keyMap[5] = kc;
					}
					if (!isKeyMapped(6)
							&& containsText(actName, "right")) {
						keyMap[6] = kc;
					}
				} else if (containsText(actName, "game")) {
					// The search starts at index 4 to skip "game" itself. "game a" matches slot 5,
					// and "game b" does not, because its only "a" is at index 1.
					if (!isKeyMapped(5)
							&& containsAfterPrefix(actName, "a")) {
						keyMap[5] = kc;
					}
					if (!isKeyMapped(6)
							&& containsAfterPrefix(actName, "b")) {
						keyMap[6] = kc;
					}
				} else if (containsText(actName, "z")) {
					if (!isKeyMapped(7)) {
						keyMap[7] = kc;
					}
				} else if (!isKeyMapped(4) && (containsText(actName, "navi-center")
						|| containsText(actName, "center")
						|| containsText(actName, "select"))) {
					keyMap[4] = kc;
				} else if (!isKeyMapped(0) && containsText(actName, "left")
						&& !containsText(actName, "action")) {
					keyMap[0] = kc;
				} else if (!isKeyMapped(2) && containsText(actName, "right")
						&& !containsText(actName, "action")) {
					keyMap[2] = kc;
				} else if (!isKeyMapped(1) && containsText(actName, "up")
						&& !containsText(actName, "side")
						&& !containsText(actName, "scroll")
						&& !containsText(actName, "vol")
						&& !containsText(actName, "flip")) {
					keyMap[1] = kc;
				} else if (!isKeyMapped(3) && containsText(actName, "down")
						&& !containsText(actName, "side")
						&& !containsText(actName, "scroll")
						&& !containsText(actName, "vol")
						&& !containsText(actName, "flip")) {
					keyMap[3] = kc;
				} else if (!isKeyMapped(8) && (containsText(actName, "end")
						|| containsText(actName, "on/off")
						|| containsText(actName, "back")
						|| containsText(actName, "call"))) {
					keyMap[8] = kc;
				} else if ((singleClear && !isKeyMapped(9))
						|| (!singleClear && !isKeyMapped(8))) {
					if (containsText(actName, "clear")
							|| containsText(actName, "del")
							|| (actName.equals("c")
								&& std == 0)) {
						if (!singleClear) {
							keyMap[9] = kc;
							keyMap[8] = kc;
						} else {
							keyMap[9] = kc;
						}
					}
				}
			}
		}

		// Vendor detection from the platform string.
		int p = 0;
		// The first match wins, so a string containing both "sony" and "nokia" is treated as
		// vendor 1.
		if (vendor != null) {
			String lower = vendor.toLowerCase();
			if (containsText(lower, "sony") || containsText(lower, "ericsson")) {
				p = 1;
			} else if (containsText(lower, "nokia")) {
				p = 2;
			} else if (containsText(lower, "symbian os")) {
				p = 100;
			} else if (containsText(lower, "symbianj2me")) {
				p = 101;
			}
		}

		// With only two soft keys found as -6/-7, swap them.
		if (keyMap[7] == Integer.MAX_VALUE && keyMap[8] == Integer.MAX_VALUE
				&& keyMap[9] == Integer.MAX_VALUE) {
			if (keyMap[5] == -6 && keyMap[6] == -7) {
				int sl = keyMap[5];
				int sr = keyMap[6];
				keyMap[5] = sr;
				keyMap[6] = sl;
			}
		}

		int battBits = p;

		// Vendor-specific defaults for slots still unmapped.
		for (int i = 0; i < keyMap.length; i++) {
			if (!isKeyMapped(i)) {
				int phone = Integer.MAX_VALUE;
				switch (battBits) {
				case 1: // Sony Ericsson
					switch (i) {
					case 0:
						phone = -3;
						break;
					case 1:
						phone = -1;
						break;
					case 2:
						phone = -4;
						break;
					case 3:
						phone = -2;
						break;
					case 4:
						phone = -5;
						break;
					case 5:
						phone = -6;
						break;
					case 6:
						phone = -7;
						break;
					case 8:
						phone = -11;
						break;
					default:
						break;
					}
					break;
				case 2: // Nokia
					switch (i) {
					case 0:
						phone = -3;
						break;
					case 1:
						phone = -1;
						break;
					case 2:
						phone = -4;
						break;
					case 3:
						phone = -2;
						break;
					case 4:
						phone = -5;
						break;
					case 5:
						phone = -6;
						break;
					case 6:
						phone = -7;
						break;
					default:
						break;
					}
					break;
				case 100: // Symbian OS
					switch (i) {
					case 4:
						phone = 13;
						break;
					default:
						break;
					}
					break;
				case 101: // Symbian J2ME
					switch (i) {
					case 4:
						phone = -5;
						break;
					default:
						break;
					}
					break;
				}
				if (phone != Integer.MAX_VALUE) {
					keyMap[i] = phone;
				}
			}
		}
	}

	/**
	 * Returns true for the digit keys, '*' and '#'.
	 */
	private static boolean isNumericKey(final int kc) {
		return (kc >= '0' && kc <= '9') || kc == '*' || kc == '#';
	}

	private static boolean containsText(String s, String t) {
		return s.indexOf(t) != -1;
	}

	private static boolean containsAfterPrefix(String s, String t) {
		return s.indexOf(t, 4) != -1;
	}

	/**
	 * Checks whether a key slot already has a mapping.
	 */
	private boolean isKeyMapped(final int slot) {
		return keyMap[slot] != Integer.MAX_VALUE;
	}

	public final void startThread() {
		// The canvas from createCanvas must also implement Runnable, or this cast throws
		// ClassCastException.
		thread = new Thread((Runnable) canvas);
		thread.start();
	}

	/**
	 * Creates the game canvas and registers the given game view with it.
	 *
	 * @param keyIdx not used
	 * @param view   the game view passed to the canvas
	 * @return the configured {@link Canvas} instance.
	 */
	public final Displayable createCanvas(final int keyIdx, final GameView view) {
		canvas = instantiateCanvas(view, true);
		return canvas;
	}

	private static Canvas instantiateCanvas(final GameView view,
			final boolean supportsBackBuffer) {
		try {
			// Requires GameCanvas, then instantiates the canvas class by name.
			Class.forName("javax.microedition.lcdui.game.GameCanvas");
			Canvas canvas = null;
			@SuppressWarnings("rawtypes")
			final Class canvasClass = Class.forName("ba");
			try {
				// If instantiation fails, the error is printed and null is returned; setGame is
				// then not called.
				canvas = (Canvas) canvasClass.newInstance();
				((ba) canvas).setGame(view, supportsBackBuffer);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return canvas;
		} catch (Throwable e) {
			throw GameView.<RuntimeException>rethrow(e);
		}
	}

	/** Rethrows any throwable, checked or not, without wrapping it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is erased, so the cast does not check the type and a checked exception escapes
		// undeclared. The RuntimeException return type lets callers write "throw".
		throw (T) thrown;
	}
}
