/*
 * Runs several sub-applications inside one MIDlet. On first start it reads /manifest.xml, creates
 * and starts an AbstractMidlet for each listed class, and makes the one named by the run element
 * current; platform lifecycle calls then go to that app. Sub-apps call back through IMidlet and
 * IManager to switch apps, broadcast language and audio changes, and send or receive SMS, each SMS
 * request running on a new thread whose run() picks send or receive from the mode field.
 */
package com.lannolor.manager;

import com.lannolor.common.AbstractMidlet;
import com.lannolor.common.IData;
import com.lannolor.common.IManager;
import com.lannolor.common.IMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import unnamed.XmlBuilder;
import unnamed.XmlElement;

public class Manager extends MIDlet implements IManager, IMidlet, Runnable, MessageListener {
	
	/**
	 * Set once setup succeeds, so later startApp calls, such as a resume after pause, only
	 * re-invoke the current app.
	 */
	private boolean started;
	
	/**
	 * The sub-app that gets lifecycle calls and incoming SMS; null before setup and after
	 * destroyApp.
	 */
	private AbstractMidlet entryMidlet;
	
	private Display display;
    private int smsStatus;
    private String smsNumber;
    private String smsText;
    private String smsTarget;
     
    /**
     * 1 asks run() to send, 2 to receive; set just before each worker thread is started.
     */
    private int mode;
    private Thread worker;
    
    /**
     * App id to started AbstractMidlet; filled in startApp from manifestEntries, which maps app id
     * to {name, main class name}.
     */
    private Hashtable midlets;
    private Hashtable manifestEntries;
    private String runAppId;

    /**
     * Listening connection from setSmsPort; while it is open, sends reuse it instead of opening
     * their own.
     */
    private MessageConnection smsConnection = null;
    
    public Manager() {
    	started = false;
    }
    
	// ######################################################################
	// ### Interface
	// ######################################################################
    
    public void startApp() {

    	if (!started) {
    		
    		try {
    			midlets = new Hashtable();
        		manifestEntries = new Hashtable();
        		
        		// Must come first: it fills manifestEntries and runAppId, which the loop below
        		// reads.
        		readManifest("/manifest.xml");
        		
        		Enumeration enumeration = manifestEntries.keys();
        		Object element;
        		
        		while(enumeration.hasMoreElements()){
                	String appId = (String)(element = enumeration.nextElement());

                	// Index 1 of the entry is the main class name; newInstance needs a public
                	// no-argument constructor and the cast needs an AbstractMidlet subclass, and
                	// any failure lands in the catch below.
                	AbstractMidlet amidlet = (AbstractMidlet) Class.forName(((String[])manifestEntries.get(element))[1]).newInstance();
                	// Host and id are set before startApp so the sub-app can already use the
                	// forwarded calls from inside it.
                	amidlet.setIMidlet(this);
            		amidlet.setId(appId);
                	amidlet.startApp();
                	
                	midlets.put(appId, amidlet);
                	// Without a run element runAppId is null and this throws, ending like any
                	// other setup failure.
                	if (runAppId.equals(appId)){
                		entryMidlet = amidlet;
                	}
        		}
        		
        		if (entryMidlet == null) {
        			throw new IllegalStateException("XML bad formed: No entry point defined");
        		}
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    			notifyDestroyed();
    			return;
    		}
    		
    		// Cached only after every sub-app has started; until then getDisplay asks the platform
    		// each time.
    		display = Display.getDisplay(this);
    		started = true;
    	}
    	
    	entryMidlet.invokeApp();
    }
    
    public void pauseApp() {
    	entryMidlet.pauseApp();
    }
    
    public void destroyApp(boolean unconditional) {
    	
    	// Cleared first, so a notifyDestroyed(String) made during a finishApp below restarts
    	// nothing.
    	entryMidlet = null;
     	
		// Every loaded sub-app is finished, in Hashtable order, not only the current one.
		Enumeration enumeration = midlets.elements();
		while(enumeration.hasMoreElements()){
        	((AbstractMidlet)enumeration.nextElement()).finishApp();
		}
		
		if (smsConnection != null) {
			try {
				smsConnection.close();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			smsConnection = null;
		}
		
    	// MIDlet's own no-argument notifyDestroyed, telling the platform the application has
    	// ended.
    	notifyDestroyed();
    }
    
    public Display getDisplay() {

    	if (display == null) {
    		return Display.getDisplay(this);
    	}
    	else {
    		return display;
    	}
    }
	
    //####################################################################
    //### IManager
    //####################################################################
    
	public void invokeLanguageChange(int language) {
		
		// Broadcast to every loaded sub-app, not only the current one; the log line prints once
		// per sub-app.
		Enumeration enumeration = midlets.elements();
		while(enumeration.hasMoreElements()){
			System.out.println("Manager: invokeLanguageChange (" + language + ")");
			((AbstractMidlet)enumeration.nextElement()).getIData().onLanguageChange(language);
		}
	}

	public void invokeAudioChange(boolean on) {
		
		Enumeration enumeration = midlets.elements();
		while(enumeration.hasMoreElements()){
			((AbstractMidlet)enumeration.nextElement()).getIData().onAudioChange(on);
		}
	}
	
    //####################################################################
    //### IMidlet
    //####################################################################

	public IManager getIManager() {
		return this;
	}
    
    public IData getIData(String appId) {
    	AbstractMidlet midlet = (AbstractMidlet)midlets.get(appId);
    	if (midlet != null) {
    		return midlet.getIData();
    	}
    	else {
    		return null;
    	}
    }

	/**
	 * A null id destroys the whole MIDlet; an unknown id or the current app changes nothing.
	 * Otherwise the current app is finished or paused and next becomes current without being
	 * started: with wrapper current, switchApp("game", true) finishes wrapper, and the next
	 * notifyDestroyed(String) runs startApp and invokeApp on game.
	 */
	public void switchApp(String appId, boolean finish) {

		if (appId == null) {
			boolean unconditional = true;
			destroyApp(unconditional);
			return;
		}
		
		AbstractMidlet next = (AbstractMidlet) midlets.get(appId);
		if (next == null) {
			return;
		}
		
		if (next == entryMidlet) {
			return;
		}
		
		if (finish) {
			entryMidlet.finishApp();
		}
		else {
			entryMidlet.pauseApp();
		}
		
		entryMidlet = next;
	}
	
	/**
	 * The id is ignored; whichever app is current is started and invoked again, so its startApp
	 * can run more than once.
	 */
	public void notifyDestroyed(String appId) {
		if (entryMidlet != null) {
            entryMidlet.startApp();
			entryMidlet.invokeApp();
		}
	}

	// ######################################################################
	// ### SMS
	// ######################################################################
	
	public boolean setSmsPort(String port) {
		
		// A null or empty port returns false and keeps any existing connection.
		if (port != null && port.length() > 0) {
			try {
				// Only one listening connection is held; if opening the new one fails,
				// smsConnection stays null and later sends open their own connection.
				if (smsConnection != null) {
					smsConnection.close();
				}
				smsConnection = (MessageConnection)Connector.open("sms://:" + port);
				smsConnection.setMessageListener(this);
				return true;
			}
			catch(Exception e) {
				e.printStackTrace();
				smsConnection = null;
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Platform callback; the receive itself is done by a new worker thread rather than inside this
	 * call.
	 */
	public void notifyIncomingMessage(MessageConnection conn) {
		mode = 2;

		worker = new Thread(this);
		worker.start();
	}
	
	public void sendSms(String text, String number, String appId) {
		
		smsNumber = number;
		smsText = text;
	    smsTarget = appId;
		
		mode = 1;
		worker = new Thread(this);
	    worker.start();
	}
	
	public void cancelSms() {
		if (worker != null && worker.isAlive()) {
			worker = null;
		}
	}
	
	public void run() 
    {
        switch (mode) {
        	case 1 : 
        	{      		
                TextMessage textmessage;
                // Marks a connection opened just for this send, so only that one is closed
                // afterwards; a listening connection from setSmsPort stays open.
                boolean connectionOpenedHere;

                connectionOpenedHere = false;
                textmessage = null;
                // Status is -1 until a connection exists, then 0, and stays 0 if sending succeeds;
                // failures map to -5 security, -6 InterruptedIOException, -7
                // IllegalArgumentException, -8 other IOException, -9 NullPointerException, -1
                // anything else. InterruptedIOException extends IOException, so its catch must
                // come first.
                try {

                    if (smsConnection == null) {

                        smsStatus = -1;
                        smsConnection = (MessageConnection)Connector.open("sms://" + smsNumber);
                        connectionOpenedHere = true;
                    }

                    smsStatus = 0;

                    textmessage = (TextMessage)smsConnection.newMessage("text");
                    textmessage.setAddress("sms://" + smsNumber);
                    textmessage.setPayloadText(smsText);

                    smsConnection.send(textmessage);
                }
                catch (SecurityException securityexception) {
                    smsStatus = -5;
                    securityexception.printStackTrace();
                }
                catch(InterruptedIOException interruptedioexception) {
                    // Timeout
                    smsStatus = -6;
                    interruptedioexception.printStackTrace();
                }
                catch(IllegalArgumentException illegalargumentexception) {
                    // Illegal Phone number
                    smsStatus = -7;
                    illegalargumentexception.printStackTrace();
                }
                catch(IOException ioexception) {
                    smsStatus = -8;
                    ioexception.printStackTrace();
                }
                catch(NullPointerException nullpointerexception) {
                    smsStatus = -9;
                    nullpointerexception.printStackTrace();
                }
                catch(Exception exception) {
                	exception.printStackTrace();
                    smsStatus = -1;
                }
                                
                // Close the SMS connection.
                if (connectionOpenedHere) {

                    try {
                        smsConnection.close();
                        smsConnection = null;
                    }
                    catch (IOException ioexception1) {
                        ioexception1.printStackTrace();
                    }
                }

                // The result goes, on this worker thread, to the IData of the app id given to
                // sendSms.
                getIData(smsTarget).onSmsSend(smsStatus);
                
                break;
            } 
            case 2 : {
            	try {
					// Reads from the listening connection; only text messages reach the current
					// app, with sender address and text, and other message types are dropped.
					Message sms = smsConnection.receive();
					if (sms instanceof TextMessage) {
						TextMessage textMessage = (TextMessage)sms;
						entryMidlet.getIData().onSmsReceived(textMessage.getAddress(), textMessage.getPayloadText());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            	break;
            }
        }
    }
    
	// ######################################################################
	// ### Manifest
	// ######################################################################
	
	private void readManifest(String path) {
		
		System.out.println("read manifest (" + path + ")");
		
		// Null if the resource cannot be read; the stream constructor below then throws, the catch
		// prints it, and manifestEntries stays empty, so startApp fails for lack of an entry
		// point.
		byte[] buffer = readResource(path);
		
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
			InputStreamReader isr = new InputStreamReader(bis, "UTF-8");
			
			XmlBuilder builder = new XmlBuilder();
			// Expected shape: a root holding a run element with an app attribute, plus app
			// elements with an id attribute and name and main children; an app with id game and
			// main a.b.C becomes entry game -> {name, "a.b.C"}.
			XmlElement document = builder.parse(isr);
		
            Vector children = document.getChildren();
            for (int i = 0; i < children.size(); i++) {
            	
            	XmlElement child = (XmlElement)children.elementAt(i);
            	// Only direct children of the root are read; other element names are skipped, and
            	// a later run element overrides an earlier one.
            	if (child.getName().equals("run")) {
            		runAppId = child.getAttribute("app");
            	}
            	else if (child.getName().equals("app")) {
            		
            		String appId = child.getAttribute("id");
            		// Name and main stay empty if their children are absent; an empty main makes
            		// Class.forName fail at startup.
            		String appName = "";
            		String appMain = "";
            
            		Vector appChildren = child.getChildren();
                    for (int k = 0; k < appChildren.size(); k++) {
                    	XmlElement appChild = (XmlElement)appChildren.elementAt(k);
                    
                    	if (appChild.getName().equals("name")) {
                    		appName = appChild.getText();
                    	}
                    	else if (appChild.getName().equals("main")) {
                    		appMain = appChild.getText();
                    	}
                    }
                    
                    // A repeated id replaces the earlier entry.
                    manifestEntries.put(appId, new String[]{appName, appMain});
            	}
            }	         
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static byte[] readResource(String path) {
		
		byte[] bytes = null;
		
		try {
			// path.getClass() is String.class; the leading slash makes the path resolve from the
			// root of the application's resources.
			InputStream is = path.getClass().getResourceAsStream(path);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int ch;
			while ((ch = is.read()) != -1) {
				baos.write(ch);
			}
			is.close();
			bytes = baos.toByteArray();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}	
	
}
