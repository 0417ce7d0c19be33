/*
 * Drives the game's premium SMS through the emulated phone, checking what each SMS carried and how
 * the game reacts when it is paid or unpaid. The three tests run in name order and share one
 * session: a starts the game and leaves the locked board's message on screen, b presses FIRE on
 * that same screen, and c carries on from the board menu that b returns to. Each test installs a
 * Billing answer on the SMS connection that records the number and text, and the @After hook
 * clears it.
 */
package com.lannolor.mof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

import com.lannolor.manager.Phone;

/**
 * The game's premium SMS (a board, the rank) through MainCanvas, Gfx and the Manager, and the
 * standings ladder. Premium SMS is billing: runs leave it unpaid; only these tests pay.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	/**
	 * The number and text of the last premium SMS the billing hook was asked to charge; null until
	 * one is sent.
	 */
	static String number, text;

	/** The network's answer to a premium SMS, keeping what was sent. */
	private static void billing(final boolean paid) {
		Connection.billing = new Connection.Billing() {
			public boolean charge(String to, String sms) {
				number = to;
				text = sms;
				return paid;
			}
		};
	}

	@After
	public void unpaid() {
		// With billing null the SMS connection fails every premium send, so nothing after a test
		// gets paid by accident.
		Connection.billing = null;
	}

	private static void waitSent() throws Exception {
		// Polls both pending flags on the canvas every 50 ms for up to 10 s; on timeout it returns
		// without failing, and the assertions that follow report it.
		long end = System.currentTimeMillis() + 10000;
		while (((Boolean) Phone.field(Game.canvas, "highscoreSmsPending") || (Boolean) Phone.field(Game.canvas, "rankSmsPending"))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// The extra 300 ms gives the game time to act on the answer after the flags clear, before
		// the caller reads its screen.
		Thread.sleep(300);
	}

	private static Object slots() throws Exception {
		return Phone.call(Game.view(), "getSlots");
	}

	private static void openBoards() throws Exception {
		Game.openNewGame();
		Game.choose(51);
		Phone.waitState(17, 51);
	}

	/** The row of the standings that shows the player. */
	private static int place() throws Exception {
		Game.choose(33);
		Phone.waitState(17, 33);
		Object[] rows = (Object[]) Phone.call(Game.menu(), "getItems");
		int row = -1;
		for (int i = 0; i < rows.length; i++) {
			// Keeps the last row whose first item reads You, or -1 if there is none; test c
			// compares this row before and after a game.
			if ("You".equals(Phone.call(rows[i], "getItem", 0).toString())) {
				row = i;
			}
		}
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(17, 31);
		return row;
	}

	@Test
	public void a_aLockedBoardCostsAPremiumSmsThatARunLeavesUnpaid() throws Exception {
		Game.start();
		openBoards();
		assertTrue((Boolean) Phone.call(slots(), "isSlotEnabled", 1));
		Game.choose(213);
		Phone.waitState(17, 213);
		String price = Phone.call(Game.gfx, "getPrice") + " " + Phone.call(Game.gfx, "getCurrency");
		// The expected text is message 76 with X1 filled by text 11 and [Cost] by the price and
		// currency that Gfx reports.
		assertEquals(Phone.text(76).replace("X1", Phone.text(11)).replace("[Cost]", price), Game.boardMessage());
		billing(false);
		Phone.key(Phone.FIRE);
		waitSent();
		assertEquals(Phone.call(Game.gfx, "getSmsNumber"), number);
		assertTrue(text, text.indexOf(" SK2") > 0);
		assertEquals(Phone.text(78).replace("X1", Phone.text(11)), Game.boardMessage());
		assertTrue((Boolean) Phone.call(slots(), "isSlotEnabled", 1));
		// An unpaid send leaves slot 1 enabled and value 9 at 1; the paid send in b turns both
		// off.
		assertEquals(1, Game.value(9));
	}

	@Test
	public void b_aPaidSmsUnlocksTheBoardForGood() throws Exception {
		billing(true);
		// Relies on a having left the board message on screen, so FIRE sends the SMS again, this
		// time paid.
		Phone.key(Phone.FIRE);
		waitSent();
		assertEquals(Phone.text(77), Game.boardMessage());
		assertFalse((Boolean) Phone.call(slots(), "isSlotEnabled", 1));
		assertEquals(0, Game.value(9));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(17, 51);
		Game.choose(213);
		// Once paid, choosing 213 goes straight to state 18/71 with slot 1 selected instead of
		// showing the price message.
		Phone.waitState(18, 71);
		assertEquals(1, Phone.call(slots(), "getSelected"));
	}

	@Test
	public void c_theRankSmsCarriesScoreLevelAndGamesPlayed() throws Exception {
		int placeBefore;
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Game.toMainMenu();
		placeBefore = place();
		Game.newGame(1);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		// Read from the canvas so that the GP tag of the SMS can be matched against it.
		int played = (Integer) Phone.call(Game.canvas, "getGamesPlayed");
		assertEquals(2, played);
		Game.position("________", "________", "________", "__2_____", "_3______", "________", "________", "________");
		Game.move(4, 1, 2, 3);
		Game.waitTurn(2);
		Phone.key(Phone.FIRE);
		Phone.waitState(18, 73);
		billing(false);
		Phone.key(Phone.LEFT_SOFT);
		waitSent();
		// The rank SMS must carry RK followed by value 8, an HS tag, and GP followed by the games
		// played.
		assertTrue(text, text.indexOf(" RK" + Game.value(8)) > 0);
		assertTrue(text, text.indexOf(" HS") > 0);
		assertTrue(text, text.indexOf(" GP" + played) > 0);
		// The check code: two characters of the game's pattern.
		String code = text.substring(text.indexOf(" NR") + 3, text.indexOf(" NR") + 5);
		String pattern = ((String) Phone.call(Game.canvas, "getCrcPattern")).toUpperCase();
		// Only membership is checked: each of the two characters must occur somewhere in the
		// upper-cased pattern, in any order.
		assertTrue(code, pattern.indexOf(code.charAt(0)) >= 0 && pattern.indexOf(code.charAt(1)) >= 0);
		// An unpaid send leaves the menu on text 82; paying shows 81 and sets value 13 to 0.
		assertEquals(Phone.text(82), Game.menuText());
		billing(true);
		Phone.key(Phone.LEFT_SOFT);
		waitSent();
		assertEquals(Phone.text(81), Game.menuText());
		assertEquals(0, Game.value(13));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(18, 71);
		Game.toMainMenu();
		// The won game moved the player one place up the ladder.
		assertEquals(placeBefore - 1, place());
	}
}
