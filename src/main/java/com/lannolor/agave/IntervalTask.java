/*
 * Game action whose constructor discards every argument and whose execute does nothing.
 */
package com.lannolor.agave;

final class IntervalTask implements GameAction {
	public final void execute() {
	}

	public IntervalTask(GameEngine game, int n, int n2, int n3) {
	}
}
