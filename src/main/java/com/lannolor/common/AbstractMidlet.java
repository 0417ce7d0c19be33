/*
 * Base for sub-applications run inside a host IMidlet: the host hands itself in through setIMidlet
 * and an id through setId, then drives the abstract lifecycle methods. Property lookups, platform
 * requests, display, data and manager access are all forwarded to that host, so setIMidlet must be
 * called before any of them.
 */
package com.lannolor.common;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;

public abstract class AbstractMidlet {

    private IMidlet midlet;
    public String appId;
    
    
    public AbstractMidlet(){
    }
    
    public void setIMidlet(IMidlet midlet){
        this.midlet = midlet;
    }
    
    public void setId(String appId){
        this.appId = appId;
    }
    
    public abstract void startApp();

    public abstract void pauseApp();

    public abstract void destroyApp(boolean unconditional);
    
    public String getAppProperty(String key){
    	return midlet.getAppProperty(key);
    }
    
    public boolean platformRequest(String URL) throws ConnectionNotFoundException { 
    	return midlet.platformRequest(URL); 
    }
    
    public void notifyDestroyed() {
    	midlet.notifyDestroyed(appId);
    }
    
    public Display getDisplay() {
    	return midlet.getDisplay();
    }
    
    public abstract void invokeApp();
    
    public abstract void finishApp();
    
    
    
    /**
     * Each subclass names its own callback target here, while getIData(String) asks the host for
     * another app's.
     */
    public abstract IData getIData();
    
    public IData getIData(String appId) {
    	return midlet.getIData(appId);
    }
    
    public IManager getIManager() {
    	return midlet.getIManager();
    }
    
}
