package com.lannolor.agave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.lannolor.manager.Phone;

/** The platform's calls into the Manager and the Agave engine: pause, resume, touch, size. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlatformTest {
	static Object gfx;

	@BeforeClass
	public static void start() throws Exception {
		gfx = Phone.startToMenu();
		Phone.waitMessage(gfx);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(15, 30);
	}

	private static Thread canvasThread() throws Exception {
		Object midlet = Phone.field(Phone.manager, "entryMidlet");
		return (Thread) Phone.field(Phone.field(midlet, "canvas"), "thread");
	}

	@Test
	public void a_resumeAfterPauseKeepsTheOneCanvasThread() throws Exception {
		Thread before = canvasThread();
		MIDletAccess access = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
		access.pauseApp();
		access.startApp();
		Thread.sleep(300);
		assertSame(before, canvasThread());
		assertTrue(before.isAlive());
		Phone.open(gfx, 7);
		Phone.waitState(15, 39);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(15, 30);
	}

	@Test
	public void b_aTapInTheBottomRightCornerGoesBack() throws Exception {
		Phone.open(gfx, 4);
		Phone.waitState(15, 35);
		Canvas canvas = (Canvas) Phone.display().getCurrent();
		Phone.tap(canvas.getWidth() - 3, canvas.getHeight() - 3);
		Phone.waitState(15, 30);
	}

	@Test
	public void c_aLandscapeScreenShowsAppState3UntilPortraitAgain() throws Exception {
		Canvas canvas = (Canvas) Phone.display().getCurrent();
		int w = canvas.getWidth(), h = canvas.getHeight();
		Phone.call(canvas, "sizeChanged", h, w);
		Thread.sleep(300);
		assertEquals(3, (int) (Integer) Phone.call(gfx, "getOtherState"));
		Phone.call(canvas, "sizeChanged", w, h);
		Thread.sleep(300);
		assertTrue(3 != (Integer) Phone.call(gfx, "getOtherState"));
		Phone.waitState(15, 30);
	}
}
