/*
 * Services a sub-app can request from the host: broadcasting language and audio changes, switching
 * the current app, and sending SMS or opening an SMS listening port.
 */
package com.lannolor.common;

public interface IManager {
    
	public final static String APP1_NAME = new String("wrapper");
	public final static String APP2_NAME = new String("game");
	
	
	public abstract void invokeLanguageChange(int language);
	
	public abstract void invokeAudioChange(boolean on);
	
	public abstract void switchApp(String appId, boolean finish);
	
	public abstract void sendSms(String text, String number, String appId);
	
	public abstract void cancelSms();
    
    public abstract boolean setSmsPort(String port);
    
}
