package com.app.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.lannolor.manager.Phone;
import com.sun.net.httpserver.HttpServer;

import stubs.ContentServer;
import unnamed.XmlBuilder;
import unnamed.XmlElement;

/** The wrapper's online content, fetched by the real Gfx and HttpLoader from the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContentTest {
	static HttpServer server;
	static Object gfx;

	@BeforeClass
	public static void start() throws Exception {
		server = ContentServer.start(8080, new File("stubs/content.xml"));
		// The SIM's SMS centre matches the operator with prefix 4917 of /config.cfg.
		System.setProperty("wireless.messaging.sms.smsc", "+4917123456");
		gfx = Phone.startToMenu();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	private static String shown() throws Exception {
		return (String) Phone.call(Phone.field(gfx, "mainMenu"), "getSelectedText");
	}

	@Test
	public void a_reminderOnTheMenuRunsTheCheckAndOffersTheNewVersion() throws Exception {
		// No update yet: the reminder covers the menu.
		assertEquals("Check for updates now?", Phone.waitMessage(gfx));
		Phone.key(Phone.FIRE);
		Phone.waitState(15, 41);
		assertEquals(Phone.text(44), Phone.waitMessage(gfx));
		// The update icon gets its "new" badge.
		assertTrue((Boolean) Phone.field(gfx, "updateNew"));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(15, 30);
	}

	@Test
	public void b_newsShowsTheServersItemsInTheCurrentLanguage() throws Exception {
		Phone.open(gfx, 1);
		Phone.waitState(15, 32);
		assertEquals("Checkers tournament this weekend", shown());
		Phone.choose(gfx, 2);
		Phone.waitState(15, 32);
		assertEquals("New boards to play on", shown());
		Phone.choose(gfx, 0);
		Phone.waitState(15, 30);
	}

	@Test
	public void c_moreGamesShowsTheGamesList() throws Exception {
		Phone.open(gfx, 6);
		Phone.waitState(15, 37);
		assertEquals("Chess for your phone", shown());
		Phone.choose(gfx, 0);
		Phone.waitState(15, 30);
	}

	@Test
	public void d_rankingsListRankNameAndScore() throws Exception {
		Phone.open(gfx, 2);
		Phone.waitState(15, 33);
		assertTrue(shown(), shown().matches("(?s)1\\. Anna\\.+1520.*2\\. Bob\\.+1310.*3\\. Carl\\.+990.*"));
		Phone.choose(gfx, 0);
		Phone.waitState(15, 30);
	}

	/** Serves the data file as version 1.0, with the matches of a pattern replaced, and runs the check. */
	private static void checkAgainstVersion10(String pattern, String replacement) throws Exception {
		File data = new File("target/content-1.0.xml");
		Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/content.xml").toPath()), "UTF-8")
				.replace("<version>1.1</version>", "<version>1.0</version>").replaceAll(pattern, replacement).getBytes("UTF-8"));
		server.stop(0);
		server = ContentServer.start(8080, data);
		Phone.open(gfx, 5);
		assertEquals(Phone.text(35), Phone.waitMessage(gfx));
		Phone.key(Phone.FIRE);
		Phone.waitState(15, 30);
	}

	@Test
	public void e_sameVersionIsUpToDate() throws Exception {
		// "$^" matches nothing: the data file served as it is.
		checkAgainstVersion10("$^", "");
	}

	@Test
	public void f_emptyNewsListShowsTheNoNewsPage() throws Exception {
		checkAgainstVersion10("(?s)<news>.*</news>", "<news></news>");
		Phone.open(gfx, 1);
		Phone.waitState(15, 32);
		assertEquals(Phone.text(36), shown());
		assertPaints();
		Phone.choose(gfx, 0);
		Phone.waitState(15, 30);
	}

	/** The page paints without an error (paintScene prints and swallows its own). */
	private static void assertPaints() throws Exception {
		Object image = Phone.type("javax.microedition.lcdui.Image").getMethod("createImage", int.class, int.class).invoke(null, 240, 320);
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			Phone.call(gfx, "paintScene", Phone.call(image, "getGraphics"));
		} finally {
			System.setErr(err);
		}
		assertEquals("", printed.toString());
	}

	@Test
	public void f_itemWithoutLinkAndALabelWithAGlyphlessCharacter() throws Exception {
		// The first news item's link label gets a character the font lacks; the second loses its link.
		checkAgainstVersion10("(?s)Read more(.*?)New boards to play on(.*?)<urltext>.*?req=news2</url>", "More for 5 \u20ac$1New boards to play on$2");
		// The stored news keep both items, the second without a link.
		byte[] stored = (byte[]) Phone.call(gfx, "loadRecord", 2);
		XmlElement news = new XmlBuilder().parse(new InputStreamReader(new ByteArrayInputStream(stored), "UTF-8"));
		assertEquals(2, news.findAll("item").size());
		assertEquals(1, news.findAll("url").size());
		Phone.open(gfx, 1);
		Phone.waitState(15, 32);
		Object choices = Phone.field(gfx, "choiceList");
		for (int i = 0; i < 5 && (Integer) Phone.call(choices, "getSelectedFrame") != 3; i++) {
			Phone.key(Phone.RIGHT);
		}
		assertEquals("More for 5 \u20ac", Phone.call(choices, "getSelectedLabel"));
		assertPaints();
		Phone.choose(gfx, 2);
		Phone.waitState(15, 32);
		assertEquals("New boards to play on", shown());
		// A tap on the right edge of the bar's last choice, Previous, picks it.
		Phone.tap((Integer) Phone.field(choices, "x") + (Integer) Phone.field(choices, "offsetX") + (Integer) Phone.field(choices, "totalWidth"),
				(Integer) Phone.field(choices, "y") + 1);
		Phone.waitState(15, 32);
		assertEquals("Checkers tournament this weekend", shown());
		Phone.choose(gfx, 0);
		Phone.waitState(15, 30);
	}

	@Test
	public void g_rankingsReminderAfterACheckGivesItsDate() throws Exception {
		// The exit question and back start a new menu session, where Rankings forces the reminder.
		Phone.open(gfx, 8);
		Phone.waitState(17, -2);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(15, 30);
		Phone.open(gfx, 2);
		assertEquals("Check for updates now? Your content is from " + new SimpleDateFormat("d/MM/yyyy").format(new Date()) + ".",
				Phone.waitMessage(gfx));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(15, 33);
		Phone.choose(gfx, 0);
		Phone.waitState(15, 30);
	}

	@Test
	public void h_serverDownShowsTheErrorAndTheMenuStaysUsable() throws Exception {
		server.stop(0);
		Phone.open(gfx, 5);
		assertEquals(Phone.text(31) + " / code: -3", Phone.waitMessage(gfx));
		Phone.key(Phone.FIRE);
		Phone.waitState(15, 30);
		Phone.open(gfx, 7);
		Phone.waitState(15, 39);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitState(15, 30);
	}

	@Test
	public void i_followingTheUpdateLinkEndsTheProgram() throws Exception {
		server = ContentServer.start(8080, new File("stubs/content.xml"));
		Phone.open(gfx, 5);
		assertEquals(Phone.text(44), Phone.waitMessage(gfx));
		Phone.key(Phone.FIRE);
		Thread.sleep(1000);
		assertNotSame(Phone.manager, MIDletBridge.getCurrentMIDlet());
	}
}
