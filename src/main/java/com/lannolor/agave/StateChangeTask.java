package com.lannolor.agave;

/**
 * Captures the state arguments now and passes them to applyState when the task queue runs it.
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
        owner.applyState(state, subState, mode);
    }
}
