/*
 * Callback interface for a game client, adding content, play-count, font and pattern queries to
 * the IData events.
 */
package com.lannolor.common;

import javax.microedition.lcdui.Font;

public interface IClient extends IData {

	public abstract String getCrcPattern();
	
	public abstract boolean allowFullContent();
	
	public abstract int getGamesPlayed();
	
	public abstract void resetGamesPlayed();
	
	public abstract Font getFont();
	
}
