/*
 * Drives the packaged game through a MicroEmulator phone using only key presses, then checks
 * screens, stored record values and the wrapper app's settings through reflection helpers on Phone
 * and Game. The tests run in name order and share one running program. a_ starts it and keeps its
 * canvas in a static field. Each later test starts where the previous one left the screens, mostly
 * on screen 31. g_ ends the program, so it has to run last.
 */
package com.lannolor.mof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.lannolor.manager.Phone;

import unnamed.XmlBuilder;
import unnamed.XmlElement;

/** The game app's start-up, menus, options, name entry, pause, back and exit, by the phone's keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest {
	/**
	 * Set by a_ and read by later tests (c_ reads its sound player, e_ its pause state), so those
	 * tests fail if run alone.
	 */
	static Object canvas;

	/**
	 * Presses the right soft key, then has Phone.waitState wait for the given screen value, so the
	 * next step does not act on a screen that is still changing.
	 */
	private static void back(int screen) throws Exception {
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(17, screen);
	}

	/**
	 * Reads the static rule flag through reflection; invoke(null) works only because
	 * isBackwardCaptureOn is static.
	 */
	private static boolean ruleOption() throws Exception {
		return (Boolean) Phone.type("unnamed.GameController").getMethod("isBackwardCaptureOn").invoke(null);
	}

	@Test
	public void a_playInTheWrapperOpensTheSplashThenTheMenu() throws Exception {
		canvas = Game.start();
		// The game's text table must hold exactly 92 strings; later tests index into it with
		// Phone.text.
		assertEquals(92, ((String[]) Phone.field(Phone.type("com.lannolor.agave.GameLogic"), "texts")).length);
		assertEquals(Phone.text(1), Game.menuText());
		// The defaults are stored on the first run: the rule option is off, and no name is set.
		assertEquals(0, Game.value(14));
		assertEquals(0, Game.value(15));
	}

	@Test
	public void b_eachMenuItemOpensItsScreen() throws Exception {
		Game.choose(33);
		Phone.waitState(17, 33);
		// Screen 33 lists 13 items.
		assertEquals(13, ((Object[]) Phone.call(Game.menu(), "getItems")).length);
		back(31);
		Game.choose(44);
		Phone.waitState(17, 44);
		Game.choose(47);
		Phone.waitState(17, 47);
		// The language list has 5 entries, which bounds the search loops in c_.
		assertEquals(5, ((Object[]) Phone.call(Game.menu(), "getItems")).length);
		back(44);
		Game.choose(34);
		Phone.waitState(17, 34);
		// Spaces are stripped from both sides, so only the other characters must match.
		assertEquals(Phone.text(30).replace(" ", ""), Game.menuText().replace(" ", ""));
		back(44);
		Game.choose(35);
		Phone.waitState(17, 35);
		// The version screen must show 1.0.0 with no literal [Ver] token left in it.
		assertTrue(Game.menuText().indexOf("1.0.0") > 0);
		assertFalse(Game.menuText().indexOf("[Ver]") >= 0);
		back(44);
		back(31);
	}

	@Test
	public void c_optionsChangeAreStoredAndReset() throws Exception {
		Game.choose(44);
		Phone.waitState(17, 44);
		assertFalse(ruleOption());
		Game.choose(209);
		assertTrue(ruleOption());
		assertEquals(1, Game.value(14));
		// When an option is switched on, the item text ends with text 16.
		assertTrue(Game.menuText().endsWith(Phone.text(16)));
		Game.choose(209);
		assertEquals(0, Game.value(14));

		Object sound = Phone.field(canvas, "soundPlayer");
		// Sound may start in either state, so the test records it, checks that one choice flips it
		// and the label, then chooses again to restore it.
		boolean on = (Boolean) Phone.call(sound, "isPlaying");
		Game.choose(48);
		assertEquals(!on, Phone.call(sound, "isPlaying"));
		// For example, if sound was off, it is playing after the choice and the label ends with
		// text 16; if it was on, the label ends with text 17.
		assertTrue(Game.menuText().endsWith(Phone.text(on ? 17 : 16)));
		Game.choose(48);

		// Deutsch for both apps, stored in record 0, then English again.
		String english = Phone.text(0);
		Game.choose(47);
		Phone.waitState(17, 47);
		// At most five presses, one per list entry, so a missing entry ends the loop instead of
		// spinning forever.
		for (int i = 0; i < 5 && !"Deutsch".equals(Game.menuText()); i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
		Phone.waitState(17, 44);
		assertEquals("Hauptmen\u00fc", Phone.text(0));
		assertEquals(1, Game.value(0));
		// The wrapper app must also switch to the "de" language code, not only the game.
		assertEquals("de", Phone.call(Game.gfx, "getLanguageCode", Phone.field(Phone.type("com.lannolor.agave.GameLogic"), "language")));
		Game.choose(47);
		Phone.waitState(17, 47);
		for (int i = 0; i < 5 && !"English".equals(Game.menuText()); i++) {
			Phone.key(Phone.UP);
		}
		Phone.key(Phone.FIRE);
		Phone.waitState(17, 44);
		assertEquals(english, Phone.text(0));

		// Reset clears the rule option; with no name set yet, the options stay open.
		Game.choose(209);
		assertEquals(1, Game.value(14));
		Game.choose(46);
		Phone.waitState(17, 46);
		Phone.key(Phone.FIRE);
		Phone.waitState(17, 44);
		assertEquals(0, Game.value(14));
		back(31);
	}

	@Test
	public void d_theNameIsStoredAndReachesTheWrapper() throws Exception {
		Game.choose(32);
		Phone.waitState(17, 32);
		Game.choose(202);
		Thread.sleep(300);
		// An empty name is refused: the form stays up and its last item shows text 89.
		Game.enterName("", Command.OK);
		Form form = (Form) Phone.display().getCurrent();
		assertEquals(Phone.text(89), ((javax.microedition.lcdui.StringItem) form.get(form.size() - 1)).getText());
		String name = "Al & <Bo>";
		Game.enterName(name, Command.OK);
		Phone.waitState(17, 203);
		// The game keeps the name in string record 7.
		assertEquals(name, Phone.call(Game.record(), "getString", 7));
		Hashtable settings = (Hashtable) Phone.field(Game.gfx, "settings");
		assertEquals(name, settings.get(Phone.field(Game.gfx, "nickKey")));
		// The wrapper's stored settings read back with the same name.
		byte[] stored = (byte[]) Phone.call(Game.gfx, "loadRecord", 0);
		Object nick = new XmlBuilder().parse(new InputStreamReader(new ByteArrayInputStream(stored), "UTF-8")).findAll("nick").elementAt(0);
		assertEquals(name, ((XmlElement) nick).getText());
		back(32);
		back(31);

		// With a name set, reset starts the game again at its splash.
		Game.choose(44);
		Phone.waitState(17, 44);
		Game.choose(46);
		Phone.waitState(17, 46);
		Phone.key(Phone.FIRE);
		Phone.waitState(16, -2);
		Phone.key(Phone.FIRE);
		Phone.waitState(17, 31);
	}

	@Test
	public void e_pauseAndInterruptInsideTheGame() throws Exception {
		Game.newGame(1);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitState(18, 72);
		assertEquals(Phone.text(23), Game.menuText());
		Game.choose(62);
		Phone.waitState(18, 71);

		// Pauses and restarts the MIDlet the way the phone would on an interruption. After
		// pauseApp, getOtherState must read 2, and the left soft key must clear it again.
		MIDletAccess access = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
		access.pauseApp();
		Thread.sleep(300);
		assertEquals(2, (int) (Integer) Phone.call(canvas, "getOtherState"));
		access.startApp();
		Phone.key(Phone.LEFT_SOFT);
		Thread.sleep(300);
		assertFalse(2 == (Integer) Phone.call(canvas, "getOtherState"));
		Phone.waitState(18, 71);

		// Returns to the main menu so f_ can choose from it.
		Game.toMainMenu();
	}

	@Test
	public void f_backToTheWrapperAndToTheGameAgain() throws Exception {
		Object game = Phone.field(Phone.manager, "entryMidlet");
		Game.choose(201);
		Phone.waitState(15, 30);
		assertSame(Phone.app("wrapper"), Game.gfx);
		Phone.open(Game.gfx, 0);
		Phone.waitState(16, -2);
		assertSame(game, Phone.field(Phone.manager, "entryMidlet"));
		Phone.key(Phone.FIRE);
		Phone.waitState(17, 31);
	}

	@Test
	public void g_exitAsksFirstThenEndsTheProgram() throws Exception {
		// Exit first shows the confirmation screen 83. The right soft key cancels back to the
		// menu, and the left soft key confirms.
		Game.choose(45);
		Phone.waitState(14, 83);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(17, 31);
		Game.choose(45);
		Phone.waitState(14, 83);
		Phone.key(Phone.LEFT_SOFT);
		Thread.sleep(1000);
		// After one second, the current MIDlet must no longer be the manager, meaning the program
		// has ended.
		assertNotSame(Phone.manager, MIDletBridge.getCurrentMIDlet());
	}
}
