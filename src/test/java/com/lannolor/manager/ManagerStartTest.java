package com.lannolor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the Manager MIDlet the way the phone host does: MicroEmulator loads it from the build
 * output through its MIDlet class loader and calls startApp.
 */
public class ManagerStartTest {

	@Test
	public void managerReadsManifestAndRunsTheEntryApp() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--appclasspath", "target/classes", "com.lannolor.manager.Manager" });
		Object manager = MIDletBridge.getCurrentMIDlet();
		assertEquals("com.lannolor.manager.Manager", manager.getClass().getName());

		Hashtable midlets = (Hashtable) field(manager, "midlets");
		assertTrue(midlets.containsKey("wrapper"));
		Object entry = field(manager, "entryMidlet");
		assertNotNull(entry);
		assertEquals("com.app.wrapper.Main", entry.getClass().getName());

		// The wrapper's canvas thread ticks it from STATE_INIT (18) through STATE_START (11) to
		// the first-run language list (12).
		Method state = manager.getClass().getClassLoader().loadClass("com.lannolor.agave.GameLogic").getMethod("getCurrentState");
		long end = System.currentTimeMillis() + 10000;
		while (((Integer) state.invoke(null)).intValue() != 12 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(12, ((Integer) state.invoke(null)).intValue());
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
