package com.lannolor.agave;

/**
 * This class represents a deferred call of logic method.
 */
final class DeferredCall implements Task {

    /** Reference to GameLogic object. */
    private final GameLogic owner;

    /** Key code recieved from the system. */
    private int code;

    /** Key event type. */
    private int kind;

    /**
     * Creates a deferred key event.
     * @param aController the Agave game logic engine.
     * @param aCode the key code.
     * @param aKind type of event: 0=pressed, 1=released, 2=held.
     */
    public DeferredCall(final GameLogic aController, final int aCode, final int aKind) {
        owner = aController;
        code = aCode;
        kind = aKind;
    }

    /**
     * Delivers the key event to the game logic.
     */
    public final void execute() {
        // Runs when GameLogic.tick drains the task queue; kind uses the same codes that pressed,
        // released and held pass in.
        owner.onKey(code, kind);
    }

}
