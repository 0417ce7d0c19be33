/*
 * Reads application properties into static CheckersGame settings, then builds one CheckersGame on
 * this MIDlet's display. It registers the game as the engine client and runs the engine's setup
 * steps in a fixed order before starting play. A missing or unparsable volume percentage falls
 * back to 50.
 */
package com.lannolor.checkers2;

import javax.microedition.lcdui.Display;

import unnamed.CheckersGame;

public class Main extends com.lannolor.agave.Main {
    public static CheckersGame _iclient;
    public static CheckersGame gm;

    protected final void initGame() {
        String appProperty;
        if ((appProperty = getAppProperty("MIDlet-Version")) != null) {
            CheckersGame.appVersion = appProperty;
        }
        if ((appProperty = getAppProperty("Sound-Volume-Percentage")) != null) {
            try {
                appProperty = appProperty.toLowerCase();
                int parseInt = Integer.parseInt(appProperty);
                // Clamps to 10..90: "5" gives 10, "95" gives 90 and "40" stays 40. A non-numeric
                // value throws, and the catch sets 50.
                if (parseInt <= 10) parseInt = 10;
                else if (parseInt >= 90) parseInt = 90;
                CheckersGame.sceneWidth = parseInt;
            } catch (Exception e) {
                CheckersGame.sceneWidth = 50;
                e.printStackTrace();
            }
        } else CheckersGame.sceneWidth = 50;
        if ((appProperty = getAppProperty("Vibration")) != null) {
            appProperty = appProperty.toLowerCase();
            if (appProperty.compareTo("on") != 0 && appProperty.equals("1")) ;
        }
        setImageType(1);
        // Both static fields refer to the same instance.
        gm = _iclient = new CheckersGame(Display.getDisplay(this));
        try {
                // The client is registered before any init call, and startGame runs only after
                // every setup step has completed without throwing.
                setClient(gm);
                initCore();
                initDisplay();
                initGraphics();
                initFonts();
                initTexts();
                initSounds();
                initSettings();
                initMenus();
                initScenes();
                startGame();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
