/*
 * A Task that does nothing when run; its constructor discards both arguments.
 */
package com.lannolor.agave;

import javax.microedition.lcdui.Command;

final class NoOpCommandTask implements Task {

    public NoOpCommandTask(GameLogic logic, Command cmd) {
    }

    public final void execute() {
    }
}
