/*
 * Moves the game between numbered states and sub-states, calling GameLogic.onTransition in a fixed
 * order for each change. A direct changeState runs the callbacks and commits the new state at
 * once, or, when animated, on a new thread that runs the callbacks, sleeps sleepDuration and then
 * commits. setTransition parks a change and marks the machine running, and resume later applies
 * it. All state is guarded by this object's monitor, except the progress counter that advance and
 * run update.
 */
package com.lannolor.agave;

final class StateMachine implements Runnable {

    private Thread thread;
    private boolean running;

    /**
     * Progress counter kept between 0 and maxElapsed (100): reset by an animated change, advanced
     * by advance, and forced to the maximum by run.
     */
    private int elapsed;
    private int maxElapsed;
    /**
     * Milliseconds the transition thread waits between the callbacks and the commit.
     */
    private int sleepDuration;

    /**
     * -1 means no state; every id field starts there and completeTransition returns the target and
     * previous ids to it.
     */
    private int currentState;
    private int currentSubState;
    private int targetState;
    private int targetSubState;
    private int previousState;
    private int previousSubState;
    private int mode;
    private boolean animated;

    private final GameLogic listener;

    public StateMachine(GameLogic listener) {
        this.listener = listener;
        maxElapsed = 100;
        sleepDuration = 500;
        currentState = -1;
        currentSubState = -1;
        targetState = -1;
        targetSubState = -1;
        previousState = -1;
        previousSubState = -1;
    }

    public final int getCurrentState() {
        return currentState;
    }

    public final int getCurrentSubState() {
        return currentSubState;
    }

    public final boolean isRunning() {
        return running;
    }

    /**
     * Adds dt but never passes maxElapsed: at 90, advance(20) leaves 100.
     */
    public final void advance(int dt) {
        elapsed += dt;
        if (elapsed > maxElapsed) {
            elapsed = maxElapsed;
        }
    }

    /**
     * Only records the change; nothing fires until resume, and isRunning reports true meanwhile.
     */
    public final synchronized void setTransition(int state, int subState, int mode, boolean animated) {
        targetState = state;
        targetSubState = subState;
        this.mode = mode;
        this.animated = animated;
        running = true;
    }

    /**
     * Applies the parked change with the animated flag that setTransition stored, after clearing
     * running.
     */
    public final synchronized void resume() {
        running = false;
        changeState(targetState, targetSubState, mode, animated);
    }

    /**
     * Saves the current ids as the previous ones, then either finishes synchronously or hands off
     * to a transition thread.
     */
    public final synchronized void changeState(int state, int subState, int mode, boolean animated) {
        GameLogic.getLog().debug(new StringBuffer().append("FSM: changeState ").append(state).append(" , ").append(subState).toString());
        targetState = state;
        targetSubState = subState;
        this.mode = mode;
        previousState = currentState;
        previousSubState = currentSubState;
        if (!animated) {
            fireTransitions();
            completeTransition();
            return;
        }
        elapsed = 0;
        // During an animated change getCurrentState reports 0 until completeTransition commits the
        // target.
        currentState = 0;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Callbacks run on the transition thread; the sleep happens outside the monitor, so other
     * threads can use the machine during the wait.
     */
    public final void run() {
        fireTransitions();
        elapsed = maxElapsed;
        try {
            Thread.sleep(sleepDuration);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
        completeTransition();
    }

    private synchronized void fireTransitions() {
        // A callback may request the next transition, so the ids are read once, before any runs.
        int state = targetState;
        int fromState = previousState;
        int subState = targetSubState;
        int fromSubState = previousSubState;
        int transitionMode = mode;
        // A change within the same state with a known sub-state makes three calls, all on
        // sub-state ids: kind 1 for the old sub-state, kind 2 from old to new, and kind 0 for the
        // new one.
        if (fromSubState != -1 && fromState == state) {
            listener.onTransition(fromSubState, transitionMode, 1);
            listener.onTransition(fromSubState, subState, 2);
            listener.onTransition(subState, transitionMode, 0);
            return;
        }
        // Otherwise five calls: kind 1 for the old sub-state and old state, kind 2 between the
        // states, then kind 0 for the new state and new sub-state; the first change after
        // construction passes -1 as both old ids.
        listener.onTransition(fromSubState, transitionMode, 1);
        listener.onTransition(fromState, transitionMode, 1);
        listener.onTransition(fromState, state, 2);
        listener.onTransition(state, transitionMode, 0);
        listener.onTransition(subState, transitionMode, 0);
    }

    /**
     * Commits the target as current and clears the target and previous ids back to -1.
     */
    private synchronized void completeTransition() {
        currentState = targetState;
        currentSubState = targetSubState;
        targetState = -1;
        targetSubState = -1;
        previousState = -1;
        previousSubState = -1;
    }
}
