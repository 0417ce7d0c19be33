/*
 * Sub-app entry for the game: initialize reads application properties into MainCanvas statics,
 * builds the MainCanvas on the display, runs the inherited canvas setup calls and installs a key
 * map. The canvas also serves as this app's IData callback target.
 */
package com.lannolor.mof;

import com.lannolor.common.IData;

public class Main extends com.lannolor.agave.Main
{
	private MainCanvas mainCanvas;
	
	public Main()
	{
		super();
	}
	
	public IData  getIData ()
	{
		// Null until initialize has created the canvas.
		return mainCanvas;
	}
	
    // ####################################################################
    // ### Logic mode
    // ####################################################################

    protected void initialize()
    {
        String s = null;

        if((s = getAppProperty("MIDlet-Version")) != null) {
            MainCanvas.appVersion = s;   
        }
       
        if((s = getAppProperty("Sound-Volume-Percentage")) != null) {
            try {
                // Volume is clamped to 10..90; e.g. "5" gives 10, "95" gives 90, "70" stays 70,
                // and a non-number or missing property gives 50.
                int volume = Integer.parseInt(s.toLowerCase());
                if(volume <= 10)
					volume = 10;
				else if(volume >= 90)
                	volume = 90;

                MainCanvas.soundVolume = volume;
            } catch(Exception _ex) {
                MainCanvas.soundVolume = 50;
                _ex.printStackTrace();
            }
        } else {
            MainCanvas.soundVolume = 50;
        }
        
        if((s = getAppProperty("Vibration")) != null) {

            if(s.toLowerCase().compareTo("on") != 0) {
                s.equals("1");
            }
        }
        
        
        setImageTypeMidp20();
        mainCanvas = new MainCanvas(getDisplay());
		
		try
		{
			// A ClassNotFoundException from any call in this block skips the remaining setup,
			// including the key mapping.
			initLogic(mainCanvas);
			showCanvas();
			hideCanvas();
			resumeCanvas();
	        setLandscapeSupport(false);

	        enableTouchScreen();
	        enableExtendedKeyboard();

	        clearFlagD();
	        enableServiceRepaints();
			restartCanvas();
			clearFlagE();
	         
			// -----------------------------------------------------------------
			// Key mapping
			// -----------------------------------------------------------------
			
			int keys[][] = new int[18][2];
			            
			// Eighteen pairs: each first value from 11 to 19 appears in two rows, each with its
			// own second value, and the whole table is handed to mapKeys.
			keys[0][0] = 11;
			keys[0][1] = 101;
			
			keys[1][0] = 11;
			keys[1][1] = 114;
			
			keys[2][0] = 12;
			keys[2][1] = 116;
			
			keys[3][0] = 12;	
			keys[3][1] = 121;
			
			keys[4][0] = 13;
			keys[4][1] = 117;
			
			keys[5][0] = 13;
			keys[5][1] = 105;
			
			keys[6][0] = 14;
			keys[6][1] = 100;
			
			keys[7][0] = 14;
			keys[7][1] = 102;
			
			keys[8][0] = 15;
			keys[8][1] = 103;
			
			keys[9][0] = 15;
			keys[9][1] = 104;
			
			keys[10][0] = 16;
			keys[10][1] = 106;
			
			keys[11][0] = 16;
			keys[11][1] = 107;
			
			keys[12][0] = 17;
			keys[12][1] = 120;
	
			keys[13][0] = 17;
			keys[13][1] = 99;
			
			keys[14][0] = 18;
			keys[14][1] = 118;
				
			keys[15][0] = 18;
			keys[15][1] = 98;
			
			keys[16][0] = 19;
			keys[16][1] = 110;
				
			keys[17][0] = 19;
			keys[17][1] = 109;
				
			mapKeys(keys);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
    }

}
