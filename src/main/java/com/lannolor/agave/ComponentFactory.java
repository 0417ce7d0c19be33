/*
 * Singleton factory behind ResourceLoader: it hands out a record-store-backed storage, a language
 * loader and, only when the MMAPI Player class exists, a MIDI sound player built by reflection. A
 * missing MMAPI surfaces as ClassNotFoundException from createPlayer.
 */
package com.lannolor.agave;

import unnamed.RecordStoreManager;

public final class ComponentFactory implements ResourceLoader {

    private static ComponentFactory instance = null;

    private ComponentFactory() {
    }

    /**
     * Created lazily on the first call, without synchronization.
     */
    public static ComponentFactory getInstance() {
        if (instance == null) {
            instance = new ComponentFactory();
        }
        return instance;
    }

    public final ResourceSource createStorage(String name) {
        return new RecordStoreManager(name);
    }

    public final TextLoader createLoader() {
        return new unnamed.LanguageLoader();
    }

    public final SoundPlayer createPlayer(String[] urls) throws ClassNotFoundException {
        return instantiatePlayer(urls, 0);
    }

    private static SoundPlayer instantiatePlayer(String[] urls, int method) throws ClassNotFoundException {
        // Probing javax.microedition.media.Player first makes createPlayer throw
        // ClassNotFoundException where MMAPI is absent; MidiPlayer is loaded by name, and on
        // instantiation failure the trace is printed and null is returned.
        Class.forName("javax.microedition.media.Player");
        SoundPlayer player = null;
        Class playerClass = Class.forName("unnamed.MidiPlayer");
        try {
            player = (SoundPlayer) playerClass.newInstance();
            player.load(urls, 0);
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
        return player;
    }
}
