/*
 * Declares storage access by string key and by index, plus a readiness check.
 */
package com.lannolor.agave;

public interface ResourceSource {
    void setEntry(String key, int value);

    void setValue(int value, int index);

    String getString(int index);

    int getValue(int index);

    boolean isReady();
}
