package com.lannolor.agave;

/**
 * Captures a pointer event (x, y, kind) now and passes it to onPointer when the task queue runs it.
 */
final class StateChangeTask implements Task {

    private int state;
    private int subState;
    private int mode;
    private final GameLogic owner;

    public StateChangeTask(GameLogic owner, int state, int subState, int mode) {
        this.owner = owner;
        this.state = state;
        this.subState = subState;
        this.mode = mode;
    }

    public final void execute() {
        owner.onPointer(state, subState, mode);
    }
}
