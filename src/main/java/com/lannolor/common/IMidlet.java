/*
 * Host-side services that AbstractMidlet forwards its calls to: application properties, platform
 * requests, the display, finish notification, other apps' IData and the IManager.
 */
package com.lannolor.common;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;

public interface IMidlet {

    public abstract String getAppProperty(String key);

    public abstract boolean platformRequest(String url) throws ConnectionNotFoundException;

    public abstract void notifyDestroyed(String appId);
    
    public abstract Display getDisplay();
    
    public abstract IData getIData(String appId);
    
    public abstract IManager getIManager(); 
}
