/*
 * Declares a sound player: loading from a string array, looping, note playback, volume, state
 * queries and a value listener.
 */
package com.lannolor.agave;

import unnamed.ValueListener;

public interface SoundPlayer {
    void load(String[] strings, int i);

    void setLooping(boolean looping);

    void playNote(int i, int j, boolean repeat);

    boolean isPlaying();

    int getState();

    void setVolume(int i);

    void setListener(ValueListener valueListener);
}
