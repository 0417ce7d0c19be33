package com.lannolor.agave;

import javax.microedition.lcdui.Command;

/**
 * Action created for a command; it performs nothing.
 */
final class CommandTask implements GameAction {
	public final void execute() {
	}

	/**
	 * Both arguments are ignored and nothing is stored.
	 */
	public CommandTask(GameEngine game, Command command) {
	}
}
