/*
 * JUnit tests, run in name order, drive the program's SMS features through the phone emulator and
 * share one screen object and one capture buffer. The setup wraps System.out so printed lines are
 * also kept, then reaches the main menu by declining the first-run update reminder. recommend
 * walks the recommend-to-a-friend flow and returns the message it ends on. Each test begins and
 * ends in menu state 15, 30, which the next test relies on.
 */
package com.app.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

import com.lannolor.manager.Phone;

/** SMS through the real Manager and Gfx, on the SMS network stand-in of stubs/. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsTest {
	static Object gfx;
	/**
	 * Filled from the println override, which can run on other threads, so writes and the tests'
	 * reads of the text go through this one buffer.
	 */
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@BeforeClass
	public static void start() throws Exception {
		final PrintStream console = System.out;
		// Only println(String) is captured; other print calls go straight to the console.
		System.setOut(new PrintStream(console) {
			public void println(String line) {
				synchronized (printed) {
					printed.write(line.getBytes(), 0, line.length());
				}
				console.println(line);
			}
		});
		gfx = Phone.startToMenu();
		// Declines the update reminder of the first run.
		Phone.waitMessage(gfx);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(15, 30);
	}

	/** Recommend to a friend: the number typed in the form, OK back to the canvas, then send. */
	private static String recommend(String number) throws Exception {
		Phone.open(gfx, 3);
		Phone.waitState(15, 34);
		Phone.choose(gfx, 4);
		Displayable form = (Displayable) Phone.field(gfx, "smsForm");
		// The pause gives the form time to become current before the check.
		Thread.sleep(300);
		assertEquals(form, Phone.display().getCurrent());
		Phone.call(Phone.field(gfx, "smsTextField"), "setString", number);
		// Firing the command directly stands for pressing OK, which returns to the canvas.
		Phone.display().commandAction((Command) Phone.field(gfx, "smsCommand"), form);
		Thread.sleep(300);
		Phone.choose(gfx, 3);
		// The message is read before FIRE dismisses it.
		String result = Phone.waitMessage(gfx);
		Phone.key(Phone.FIRE);
		Phone.choose(gfx, 0);
		Phone.waitState(15, 30);
		return result;
	}

	@Test
	public void a_recommendSendsTheTextToTheTypedNumber() throws Exception {
		assertEquals(Phone.text(39), recommend("+4930123456"));
		assertTrue(printed.toString(), printed.toString().contains("SMS to +4930123456: Play checkers on your phone!"));
	}

	@Test
	public void b_anEmptyNumberShowsTheNotice() throws Exception {
		assertEquals(Phone.text(30), recommend(""));
	}

	@Test
	public void c_aSendAnsweredAfterTheWaitIsCancelledAsAnError() throws Exception {
		final CountDownLatch sent = new CountDownLatch(1);
		final CountDownLatch answer = new CountDownLatch(1);
		// The charge blocks until the thread below has moved smsSentTime back.
		Connection.billing = new Connection.Billing() {
			public boolean charge(String number, String text) {
				sent.countDown();
				try {
					answer.await();
				} catch (InterruptedException e) {
					return false;
				}
				return true;
			}
		};
		new Thread() {
			public void run() {
				try {
					sent.await();
					// The network answers 31 s after the send.
					java.lang.reflect.Field f = gfx.getClass().getDeclaredField("smsSentTime");
					f.setAccessible(true);
					// Taking 31000 ms off the send time makes the answer arrive 31 s after the
					// send, which the expected code 0 error shows was cancelled.
					f.setLong(gfx, f.getLong(gfx) - 31000L);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				answer.countDown();
			}
		}.start();
		assertEquals(Phone.text(31) + " / code: 0", recommend("7777"));
		Connection.billing = null;
	}

	@Test
	public void d_aMessageToTheConfiguredPortShowsInTheWrapper() throws Exception {
		assertTrue(Connection.deliver("16000", "sms://+4930999", "Hello from a friend"));
		assertEquals("sms://+4930999: Hello from a friend", Phone.waitMessage(gfx));
	}
}
