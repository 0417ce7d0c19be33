package com.lannolor.mof;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import com.lannolor.manager.Phone;

/** The program started again by the same phone, on the record stores that its last run left. */
public class RestartTest {

	@Test
	public void playAfterARestartOpensTheGameThatTheFirstRunNeverOpened() throws Exception {
		// The first run's language choice reaches the game's store; the game is not opened.
		Game.gfx = Phone.startToMenu();
		Phone.waitMessage(Game.gfx);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(15, 30);
		Phone.open(Game.gfx, 8);
		Phone.waitState(17, -2);
		Phone.key(Phone.FIRE);
		Thread.sleep(1000);

		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		Phone.manager = MIDletBridge.getCurrentMIDlet();
		Phone.waitState(13, -2);
		Phone.key(Phone.FIRE);
		Game.gfx = Phone.app("wrapper");
		Game.play();
		assertEquals(Phone.text(1), Game.menuText());
		assertEquals(7, Game.value(0));
	}
}
