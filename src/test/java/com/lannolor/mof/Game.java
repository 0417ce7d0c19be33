package com.lannolor.mof;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import com.lannolor.manager.Phone;

/**
 * Drives the game app: Play in the wrapper, the game's menus by their ids, the board cursor by the
 * phone's keys, and reads the real model through the MIDlet class loader.
 */
public final class Game {
	public static Object gfx;
	public static Object canvas;

	/** Starts the program, plays through the wrapper's first run and opens the game's main menu. */
	public static Object start() throws Exception {
		gfx = Phone.startToMenu();
		return play();
	}

	/** Declines the wrapper's update question, then Play opens the game's splash and its main menu. */
	public static Object play() throws Exception {
		Phone.waitMessage(gfx);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(15, 30);
		Phone.open(gfx, 0);
		Phone.waitState(16, -2);
		canvas = Phone.app("game");
		Phone.key(Phone.FIRE);
		Phone.waitState(17, 31);
		return canvas;
	}

	/** Moves the menu selection to the row that leads to an id of the current screen and picks it. */
	public static void choose(int id) throws Exception {
		// The pause screen 72 lists the members of menu 61.
		int screen = Phone.subState() == 72 ? 61 : Phone.subState();
		int row = -1;
		for (int i = 0; i < 8 && row < 0; i++) {
			if ((Integer) Phone.call(canvas, "getGroupMember", screen, i) == id) {
				row = i;
			}
		}
		for (int i = 0; i < 8 && selected() != row; i++) {
			Phone.key(selected() < row ? Phone.DOWN : Phone.UP);
		}
		assertEquals(row, selected());
		Phone.key(Phone.FIRE);
	}

	static int selected() throws Exception {
		return (Integer) Phone.call(menu(), "getSelectedIndex");
	}

	public static Object menu() throws Exception {
		return Phone.field(canvas, "menu");
	}

	/** The text of the menu panel's highlighted row, or of its single message. */
	public static String menuText() throws Exception {
		return (String) Phone.call(menu(), "getSelectedText");
	}

	/** The message panel over the board (intro, help, result and purchase texts). */
	public static String boardMessage() throws Exception {
		Object panel = Phone.call(Phone.type("unnamed.HudLayout").getMethod("getInstance").invoke(null), "getMessagePanel");
		return (String) Phone.call(panel, "getSelectedText");
	}

	public static Object record() throws Exception {
		return Phone.field(canvas, "recordStore");
	}

	public static int value(int index) throws Exception {
		return (Integer) Phone.call(record(), "getValue", index);
	}

	public static Object view() throws Exception {
		return Phone.call(Phone.field(canvas, "gameScreen"), "getView");
	}

	public static Object board() throws Exception {
		return Phone.call(view(), "getBoard");
	}

	public static Object controller() throws Exception {
		return Phone.call(board(), "getController");
	}

	public static Object cursor() throws Exception {
		return Phone.call(Phone.call(board(), "getMoves"), "getCursor");
	}

	public static int square(int row, int col) throws Exception {
		return (Integer) Phone.call(board(), "getSquare", row, col);
	}

	/** The side to move: 1 at the bottom, 2 at the top (the computer in mode 1). */
	public static int turn() throws Exception {
		return (Integer) Phone.call(controller(), "getCurrentIndex");
	}

	/**
	 * Opens New game from the main menu: mode 1 against the phone or 2 for two players, on the
	 * first (always open) board.
	 */
	public static void newGame(int mode) throws Exception {
		openNewGame();
		choose(mode == 1 ? 51 : 52);
		Phone.waitState(17, mode == 1 ? 51 : 52);
		choose(mode == 1 ? 212 : 205);
		Phone.waitState(18, 71);
	}

	/** Opens New game's mode choice from the main menu. */
	public static void openNewGame() throws Exception {
		choose(32);
		Phone.waitState(17, 32);
		// Until a name is entered, the Play menu holds only the name item, which then leads on.
		if (((int[]) ((Hashtable) Phone.field(canvas, "groupMembers")).get(32)).length == 1) {
			choose(202);
			Thread.sleep(300);
			enterName("Player", Command.OK);
		} else {
			choose(203);
		}
		Phone.waitState(17, 203);
	}

	/** Fills the name form and presses one of its commands. */
	public static void enterName(String name, int commandType) throws Exception {
		Form form = (Form) Phone.display().getCurrent();
		((TextField) form.get(0)).setString(name);
		for (Object c : (java.util.Vector) Phone.call(form, "getCommands")) {
			if (((Command) c).getCommandType() == commandType) {
				((CommandListener) Phone.field(form, "listener")).commandAction((Command) c, form);
			}
		}
		Thread.sleep(300);
	}

	/** Leaves a game through the pause menu's Main menu item. */
	public static void toMainMenu() throws Exception {
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitState(18, 72);
		choose(65);
		Phone.waitState(17, 31);
	}

	/**
	 * Lays out a position: one string per row, '2'/'4' the top side's man/king, '3'/'5' the bottom
	 * side's, '_' or any other character on a dark square an empty one. The captures are counted
	 * again as a new turn does.
	 */
	public static void position(String... rows) throws Exception {
		int[][] cells = (int[][]) Phone.field(board(), "cells");
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				if (square(r, c) != -2) {
					char ch = rows[r].charAt(c);
					cells[r][c / 2] = ch >= '2' && ch <= '5' ? ch - '0' : -1;
				}
			}
		}
		Phone.call(Phone.call(controller(), "getBeats"), "updateBeats");
	}

	/** Moves the board cursor with the arrow keys and presses select. */
	public static void select(int row, int col) throws Exception {
		for (int i = 0; i < 16 && (Integer) Phone.call(cursor(), "getCursorRow") != row; i++) {
			Phone.key((Integer) Phone.call(cursor(), "getCursorRow") < row ? Phone.DOWN : Phone.UP);
		}
		for (int i = 0; i < 16 && (Integer) Phone.call(cursor(), "getCursorCol") != col; i++) {
			Phone.key((Integer) Phone.call(cursor(), "getCursorCol") < col ? Phone.RIGHT : Phone.LEFT);
		}
		Phone.key(Phone.FIRE);
	}

	/** Selects a piece and its target. */
	public static void move(int fromRow, int fromCol, int toRow, int toCol) throws Exception {
		select(fromRow, fromCol);
		select(toRow, toCol);
	}

	/** Waits until a side is to move again, or the match has a result. */
	public static void waitTurn(int side) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (turn() != side && !over() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		Thread.sleep(300);
	}

	/** After a move against the phone: waits for the phone's turn and then for the player's. */
	public static void waitReply() throws Exception {
		waitTurn(2);
		waitTurn(1);
	}

	/** Taps the middle of a board cell. */
	public static void tap(int row, int col) throws Exception {
		Class<?> layout = Phone.type("unnamed.Layout");
		Class<?> screen = Phone.type("unnamed.GameScreen");
		int x = (Integer) layout.getMethod("columnX", int.class).invoke(null, col) + (Integer) screen.getMethod("getInnerWidth").invoke(null) / 16;
		int y = (Integer) layout.getMethod("rowY", int.class).invoke(null, row) + (Integer) screen.getMethod("getInnerHeight").invoke(null) / 16;
		Phone.tap(x, y);
	}

	/** The board as rows of cell codes, for failure messages. */
	public static String dump() throws Exception {
		StringBuffer b = new StringBuffer("turn " + turn() + ", cursor " + Phone.call(cursor(), "getCursorRow") + "," + Phone.call(cursor(), "getCursorCol"));
		for (int r = 0; r < 8; r++) {
			b.append('\n');
			for (int c = 0; c < 8; c++) {
				int v = square(r, c);
				b.append(v < 0 ? '_' : (char) ('0' + v));
			}
		}
		return b.toString();
	}

	public static boolean over() throws Exception {
		return (Boolean) Phone.call(controller(), "hasPendingAction");
	}
}
