package com.lannolor.agave;

/**
 * Supplies sounds, resource sources and the text loader; createSound may fail with
 * ClassNotFoundException, which callers must handle.
 */
public interface ResourceLoader {

    /**
     * Creates new sound.
     * @param sound the sound names
     * @return sound player
     * @exception ClassNotFoundException
     */
    public SoundPlayer createSound(final String[] sound)
            throws ClassNotFoundException;

    /**
     * Gets the resource source.
     * @param path the resource path.
     * @return the resource source.
     */
    public ResourceSource getSource(final String path);

    /**
     * Gets the text loader implementation.
     * @return the text loader implementation.
     */
    public TextLoader getTextLoader();

}
