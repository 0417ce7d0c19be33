/*
 * Callbacks a host delivers to a sub-app: language and audio changes, SMS send status and received
 * SMS.
 */
package com.lannolor.common;

public interface IData {
	
	public abstract void onLanguageChange(int language);
	
	public abstract void onAudioChange(boolean on);

	public abstract void onSmsSend(int status);
	
	public abstract void onSmsReceived(String from, String body);
	
}
