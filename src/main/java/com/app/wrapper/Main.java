/*
 * Creates the Gfx data object, hands it to initLogic and returns it from getIData. Initialization
 * selects the MIDP 2.0 image type and ends with landscape support enabled.
 */
package com.app.wrapper;

import com.lannolor.common.IData;

import unnamed.Logger;

public class Main extends com.lannolor.agave.Main
{
	private static final Logger LOG = Logger.create("Main");
	private Gfx data;

	
	public IData getIData()
	{		
		return data;
	}

	
	public void initialize()
	{
		LOG.debug("wrapper initialize");
		this.setImageTypeMidp20();
		data = new Gfx();
		try
		{
			initLogic(data);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		
		setLandscapeSupport(false);
		setLandscapeSupport(true);
	}
}
