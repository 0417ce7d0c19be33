package com.lannolor.agave;

/**
 * Supplies sounds, resource sources and the text loader; createPlayer may fail with
 * ClassNotFoundException, which callers must handle.
 */
public interface ResourceLoader {

    /**
     * Creates new sound.
     * @param sound the sound names
     * @return sound player
     * @exception ClassNotFoundException
     */
    public SoundPlayer createPlayer(final String[] sound)
            throws ClassNotFoundException;

    /**
     * Gets the resource source.
     * @param path the resource path.
     * @return the resource source.
     */
    public ResourceSource createStorage(final String path);

    /**
     * Gets the text loader implementation.
     * @return the text loader implementation.
     */
    public TextLoader createLoader();

}
