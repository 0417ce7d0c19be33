/*
 * Game state that forwards key presses, pointer input and painting to a GameScreen view, and
 * counts ticks while not paused; reset clears the counter and pause flag. Static helpers classify
 * integer board cell values.
 */
package com.lannolor.mof;

import com.lannolor.agave.ResourceSource;

import javax.microedition.lcdui.Graphics;

import unnamed.GameScreen;

public final class GameLogic implements GameState {
	private ResourceSource host;
	private GameScreen view;
	private int counter;
	private boolean paused;

	public GameLogic(ResourceSource host) {
		this.paused = false;
		this.host = host;
	}

	/**
	 * Leaves host null, so setStage needs the other constructor; setView must precede any input or
	 * paint call either way.
	 */
	public GameLogic() {
	}

	public final void handleEvent(int keyCode, int eventType) {
		// Only event type 0 reaches the view; other types are ignored.
		switch (eventType) {
			case 0 :
				view.handleKey(keyCode);
				break;
		}
	}

	public final void paint(Graphics g) {
		view.paintRound(g);

	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	public final void setStage(int stage) {
		host.setValue(stage, stage);
	}

	public final void tick() {
		if (this.paused)
			return;
		counter++;
	}

	public final void handlePointer(int x, int y) {
		view.handlePointer(x, y);
	}

	/**
	 * Cell codes as these helpers read them: -2 off board, -1 empty, 2 or 3 man, above 3 king.
	 */
	public static boolean isOffBoard(int cell) {
		return cell == -2;
	}

	public static boolean isMan(int cell) {
		if (cell == 3 || cell == 2) {
			return true;
		}
		return false;
	}

	public static boolean isKing(int cell) {
		return cell > 3;
	}

	public static int toFlag(int value) {
		if (value == 1) {
			return 1;
		}
		return 0;
	}

	public static boolean isEmpty(int cell) {
		return cell == -1;
	}

	/**
	 * Values 0 and 1 never match; e.g. 4 with parity 0 gives true, 5 with parity 0 false.
	 */
	public static boolean hasParity(int value, int parity) {
		boolean greater = value > 1;

		return (greater) && ((value % 2) == parity);
	}

	public final void reset() {
		this.counter = 0;
		this.paused = false;
	}

	public final void setView(GameScreen view) {
		this.view = view;
	}

	public final GameScreen getView() {
		return this.view;
	}
}
