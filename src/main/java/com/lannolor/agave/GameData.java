/*
 * Public-field holder of game state that other classes read and write directly; the constructor
 * takes the logic object but keeps nothing, so every field starts at its Java default.
 */
package com.lannolor.agave;

final class GameData {

    public int count;
    public String[] names;
    public StateMachine stateMachine;
    public StateMachine otherMachine;

    public boolean dirty;
    public long timestamp;
    public int index;

    public byte[][] blobs;
    public boolean[] flags;
    public String label;
    public String[] labels;
    public int[][] table;
    public int[] values;
    public int[] counters;

    private GameData() {
    }

    GameData(GameLogic logic) {
        this();
    }
}
