/*
 * Plays checkers on the running game through keys, taps and positions set directly on the model,
 * then reads back squares, captures, levels and screens. Tests run in name order on one session
 * that a_ starts. Each test either sets its own position or continues from the board the previous
 * one left. Square values in the tests are -1 for empty, 2 for a computer or second player man, 3
 * for a first player man, and 4 and 5 for kings. count(3, 5), for example, tallies the first
 * player's men and kings.
 */
package com.lannolor.mof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.lannolor.manager.Phone;

/** Checkers through the real MainCanvas and model: the board by keys and taps, the computer, the rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	private static boolean messageShown() throws Exception {
		return (Boolean) Phone.call(Phone.call(Phone.field(Game.view(), "messageOverlay"), "getMachine"), "isTextShown");
	}

	/**
	 * Checks all 64 squares against each listed value. Passing a value twice counts its squares
	 * twice.
	 */
	private static int count(int... pieces) throws Exception {
		int n = 0;
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				for (int p : pieces) {
					n += Game.square(r, c) == p ? 1 : 0;
				}
			}
		}
		return n;
	}

	/** The computer's first move from the start takes a man from row 2 to row 3. */
	private static boolean computerMovedForward() throws Exception {
		boolean moved = false;
		for (int c = 0; c < 8; c++) {
			moved |= Game.square(3, c) == 2;
		}
		return moved;
	}

	private static boolean mustCapture() throws Exception {
		return (Boolean) Phone.call(Phone.call(Game.controller(), "getBeats"), "hasNecessaryBeats");
	}

	/** Sets the count of quiet moves that leads to the draw offer. */
	private static void quietMoves(int n) throws Exception {
		// Resets to zero before adding, so the result is exactly n no matter what earlier moves
		// counted.
		Phone.call(Game.controller(), "resetQuietMoves");
		for (int i = 0; i < n; i++) {
			Phone.call(Game.controller(), "countQuietMove");
		}
	}

	@Test
	public void a_againstThePhoneTheComputerReplies() throws Exception {
		Game.start();
		Game.newGame(1);
		assertEquals(Phone.text(41), Game.boardMessage());
		// 'g' of a QWERTY keyboard is the 5 key.
		Phone.key('g');
		// The three help pages in one message (wrapped lines are joined without their spaces).
		assertTrue(Game.boardMessage().replaceAll("\\s", "").endsWith(Phone.text(56).replaceAll("\\s", "")));
		Phone.key(Phone.FIRE);
		assertFalse(messageShown());
		// Moves a man from 5,0 to 4,1. After the reply it must still be there, and the computer
		// must still have all 12 men with one of them advanced to row 3.
		Game.move(5, 0, 4, 1);
		Game.waitReply();
		assertEquals(3, Game.square(4, 1));
		assertEquals(-1, Game.square(5, 0));
		assertEquals(12, count(2));
		assertTrue(computerMovedForward());
	}

	@Test
	public void b_aWinRaisesTheLevelAndShowsTheResult() throws Exception {
		int level = Game.value(8);
		// The man on 4,1 jumps the computer's last man on 3,2 and lands on 2,3, which ends the
		// game as a win.
		Game.position("________", "________", "________", "__2_____", "_3______", "________", "________", "________");
		Game.move(4, 1, 2, 3);
		Game.waitTurn(2);
		assertTrue(Game.dump(), Game.over());
		assertEquals(Phone.text(65), Game.boardMessage());
		// Stored value 8 rises by one on a win and falls by one on a loss.
		assertEquals(level + 1, Game.value(8));
		Phone.key(Phone.FIRE);
		Phone.waitState(18, 73);
		// Only the part of text 27 before its X1 placeholder is compared.
		assertTrue(Game.menuText().startsWith(Phone.text(27).substring(0, Phone.text(27).indexOf("X1"))));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(18, 71);
		// The right soft key starts a new game with 12 men on each side.
		assertEquals(12, count(3));
		assertEquals(12, count(2));
	}

	@Test
	public void c_aLossLowersTheLevel() throws Exception {
		int level = Game.value(8);
		Game.position("_2______", "________", "_____2__", "________", "___3____", "________", "________", "________");
		// Moving 4,3 to 3,4 lets the computer jump it from 2,5 to 4,3. The first player then has
		// no pieces left, so count(3, 5) is 0.
		Game.move(4, 3, 3, 4);
		Game.waitTurn(2);
		Game.waitTurn(1);
		assertTrue(Game.over());
		assertEquals(0, count(3, 5));
		assertEquals(Phone.text(69), Game.boardMessage());
		assertEquals(level - 1, Game.value(8));
		Phone.key(Phone.FIRE);
		Phone.waitState(18, 73);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(18, 71);
	}

	@Test
	public void d_theLongestCaptureIsForcedAndPlayedJumpByJump() throws Exception {
		// The man on 6,1 can jump 5,2 and then 3,4 (two captures), while the man on 6,5 has only a
		// single capture on 5,6. Only the double one appears among the necessary beats.
		Game.position("_2______", "________", "________", "____2___", "________", "__2___2_", "_3___3__", "________");
		assertTrue(mustCapture());
		// Of a double and a single capture only the double one is necessary: a start and two landings.
		java.util.Vector beats = (java.util.Vector) Phone.call(Phone.call(Game.controller(), "getBeats"), "getNecessaryBeats");
		assertEquals(1, beats.size());
		assertEquals(12, ((int[]) beats.elementAt(0)).length);
		Game.move(6, 1, 2, 5);
		Game.waitReply();
		assertEquals(-1, Game.square(5, 2));
		assertEquals(-1, Game.square(3, 4));
		assertEquals(Game.dump(), 3, Game.square(2, 5));
		assertEquals("X10", Phone.call(Phone.call(Game.controller(), "getPlayer", 2), "toLabel"));
	}

	@Test
	public void e_aManOnTheFarRowIsCrownedAndAKingFlies() throws Exception {
		Game.position("________", "__3_____", "________", "________", "________", "________", "_2______", "______5_");
		Game.move(1, 2, 0, 1);
		Game.waitReply();
		assertEquals(Game.dump(), 5, Game.square(0, 1));
		// The king on 7,6 slides four squares along the diagonal to 3,2 in one move.
		Game.move(7, 6, 3, 2);
		Game.waitReply();
		assertEquals(5, Game.square(3, 2));
	}

	@Test
	public void f_aPieceThatMissesACaptureIsRemoved() throws Exception {
		// The man on 5,2 is able to capture 4,3 but another man moves instead. That man on 5,2 is
		// taken off after the banner is dismissed, and the man that moved stays on 5,6.
		Game.position("_2______", "________", "________", "________", "___2____", "__3_____", "_______3", "________");
		assertTrue(mustCapture());
		Game.move(6, 7, 5, 6);
		Thread.sleep(1500);
		// The path of the missed capture is shown until 5 is pressed.
		assertTrue(Game.dump(), (Boolean) Phone.type("unnamed.Banner").getMethod("isAnimating").invoke(null));
		Phone.key(Phone.FIRE);
		Game.waitReply();
		assertEquals(Game.dump(), 3, Game.square(5, 6));
		assertEquals(-1, Game.square(5, 2));
	}

	@Test
	public void g_theRuleOptionLetsMenCaptureBackwards() throws Exception {
		// The 3 on 3,2 would have to jump the 2 on 4,3 backwards. That is not required until the
		// rule is toggled, and the position is set again before mustCapture reports true. The
		// second toggle restores the default for later tests.
		Game.position("_2______", "________", "________", "__3_____", "___2____", "________", "________", "________");
		assertFalse(mustCapture());
		Phone.type("unnamed.GameController").getMethod("toggleBackwardCapture").invoke(null);
		Game.position("_2______", "________", "________", "__3_____", "___2____", "________", "________", "________");
		assertTrue(mustCapture());
		Phone.type("unnamed.GameController").getMethod("toggleBackwardCapture").invoke(null);
	}

	@Test
	public void h_aDrawOfferCanBeDeclinedOrAccepted() throws Exception {
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitState(18, 72);
		Game.choose(63);
		Phone.waitState(18, 71);
		assertEquals(12, count(3));
		// The offer comes on the 20th quiet move: 19 counted here, plus the move on the next line.
		quietMoves(19);
		Game.move(5, 2, 4, 3);
		Phone.waitState(18, 74);
		assertEquals(Phone.text(80).replace("[X]", (String) Phone.type("unnamed.StandingsBuilder").getMethod("currentPlayerName").invoke(null)), Game.menuText());
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(18, 71);
		// Declined: the turn passes on and the computer moves.
		Game.waitReply();
		assertTrue(computerMovedForward());
		// One king each and nothing else: the offer comes after 6 quiet moves.
		Game.position("_4______", "________", "________", "________", "________", "________", "________", "__5_____");
		for (int side = 1; side <= 2; side++) {
			Object stock = Phone.call(Game.controller(), "getPlayer", side);
			// Subtracts count minus one from each side, for example 12 - 11, leaving each player's
			// count at 1 to match the lone king on the board.
			Phone.call(stock, "subtract", (Integer) Phone.call(stock, "getCount") - 1);
		}
		quietMoves(5);
		Game.move(7, 2, 6, 3);
		Phone.waitState(18, 74);
		// The left soft key accepts the draw, which leads to the result screen 73.
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitState(18, 73);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(18, 71);
	}

	@Test
	public void i_twoPlayersKeepTheirOwnCursorAndPlayByTouch() throws Exception {
		Game.toMainMenu();
		Game.newGame(2);
		assertFalse(messageShown());
		Game.move(5, 2, 4, 3);
		Game.waitTurn(2);
		// Player 2's cursor is on 2,7. After player 2 moves by two taps, player 1's cursor is back
		// on 4,3, where player 1 last moved.
		assertEquals(2, Phone.call(Game.cursor(), "getCursorRow"));
		assertEquals(7, Phone.call(Game.cursor(), "getCursorCol"));
		Game.tap(2, 5);
		Game.tap(3, 4);
		Game.waitTurn(1);
		assertEquals(2, Game.square(3, 4));
		assertEquals(4, Phone.call(Game.cursor(), "getCursorRow"));
		assertEquals(3, Phone.call(Game.cursor(), "getCursorCol"));
	}

	@Test
	public void j_theClockStopsWhileTheGameIsPaused() throws Exception {
		Game.toMainMenu();
		Game.newGame(1);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Thread.sleep(1000);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitState(18, 72);
		// Three seconds pass on the pause screen. If the clock kept running it would read 00:04 or
		// more.
		Thread.sleep(3000);
		Game.choose(62);
		Phone.waitState(18, 71);
		String clock = (String) Phone.call(Game.view(), "getStopwatch").getClass().getMethod("formatElapsed").invoke(Phone.call(Game.view(), "getStopwatch"));
		// A string comparison works here because the clock text is zero-padded MM:SS, so "00:01"
		// sorts below "00:03".
		assertTrue(clock, clock.compareTo("00:03") < 0);
	}
}
