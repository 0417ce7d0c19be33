/*
 * Extends the IData callbacks with what a wrapper app supplies around SMS: nickname, price,
 * currency, high-score message text and number, and hooks to receive status and nickname.
 */
package com.lannolor.common;

import java.util.Hashtable;

public interface IWrapper extends IData {

	public abstract String getNickName();

	public abstract String getCurrency();
    	
	public abstract String getPrice();
	
	public abstract String getHighscoreSmsText(Hashtable hsEntries);
    
	public abstract String getSmsNumber();
    
	public abstract void passSmsStatus(int status);
    
	public abstract void passNickname(String nickname);
	
	public abstract boolean showEnterNickName();
	
}
