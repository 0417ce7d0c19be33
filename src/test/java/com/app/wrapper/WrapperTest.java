package com.app.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.lannolor.manager.Phone;

/** The wrapper's own screens, driven by the phone's keys through the real Manager and Gfx. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WrapperTest {
	static Object gfx;

	private static Object list() throws Exception {
		return Phone.field(gfx, "mainMenu");
	}

	/** Moves the list selection down to an entry and picks it. */
	private static void pick(String entry) throws Exception {
		for (int i = 0; i < 10 && !entry.equals(Phone.call(list(), "getSelectedText")); i++) {
			Phone.key(Phone.DOWN);
		}
		assertEquals(entry, Phone.call(list(), "getSelectedText"));
		Phone.key(Phone.FIRE);
	}

	private static Hashtable settings() throws Exception {
		return (Hashtable) Phone.field(gfx, "settings");
	}

	@Test
	public void a_startUpReadsTheConfigAndListsTheLanguages() throws Exception {
		Phone.start();
		Phone.waitState(12, -2);
		gfx = Phone.app("wrapper");
		assertEquals("1.0", settings().get("version"));
		assertEquals("http://localhost:8080/content", settings().get("updatelink"));
		// Each code stands at the index of its language's name in the list.
		assertArrayEquals(new String[] { "en", "de", "fr", "es", "it" }, (String[]) Phone.field(gfx, "languageCodes"));
		assertEquals("Deutsch", ((String[]) Phone.call(gfx, "getLanguageNames"))[1]);
		assertFalse((Boolean) Phone.field(gfx, "operatorKnown"));
	}

	@Test
	public void b_firstRunChoosesLanguageOperatorAndSound() throws Exception {
		String englishBack = Phone.text(11);
		pick("Deutsch");
		Phone.waitState(21, 50);
		assertFalse(englishBack.equals(Phone.text(11)));
		pick("Local");
		Phone.waitState(21, 51);
		pick("Local Mobile");
		Phone.waitState(13, -2);
		assertEquals("1", settings().get("operatorid"));
		// The second choice of the sound question turns the sound off.
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.waitState(14, -2);
		assertFalse((Boolean) Phone.field(gfx, "audioOn"));
	}

	@Test
	public void c_logoShowsForThreeSecondsThenTheMenu() throws Exception {
		long start = System.currentTimeMillis();
		Phone.waitState(15, 30);
		assertTrue(System.currentTimeMillis() - start > 2000);
		assertEquals("Player", Phone.field(gfx, "nickname"));
		// The first run has no update yet: the reminder covers the menu until declined.
		Phone.waitMessage(gfx);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(15, 30);
	}

	@Test
	public void d_optionsChangeLanguageSoundAndOperator() throws Exception {
		Phone.open(gfx, 4);
		Phone.waitState(15, 35);
		Phone.key(Phone.FIRE);
		Phone.waitState(15, 42);
		String germanBack = Phone.text(11);
		pick("English");
		Phone.waitState(15, 35);
		assertFalse(germanBack.equals(Phone.text(11)));
		assertEquals("7", settings().get("lang"));

		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.waitState(15, 43);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.waitState(15, 35);
		assertTrue((Boolean) Phone.field(gfx, "audioOn"));

		// The options screen starts again at its first entry.
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.waitState(15, 45);
		pick("Local");
		Phone.waitState(15, 46);
		pick("Local Net");
		Phone.waitState(15, 35);
		assertEquals("2", settings().get("operatorid"));
		assertEquals("1", settings().get("forceoperator"));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(15, 30);
	}

	@Test
	public void e_helpShowsTheHelpText() throws Exception {
		Phone.open(gfx, 7);
		Phone.waitState(15, 39);
		assertEquals(Phone.text(18), Phone.call(list(), "getSelectedText"));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(15, 30);
	}

	@Test
	public void f_exitAsksFirstThenEndsTheProgram() throws Exception {
		Phone.open(gfx, 8);
		Phone.waitState(17, -2);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(15, 30);
		Phone.open(gfx, 8);
		Phone.waitState(17, -2);
		Phone.key(Phone.FIRE);
		Thread.sleep(1000);
		assertNotSame(Phone.manager, MIDletBridge.getCurrentMIDlet());
	}
}
