package unnamed;

import java.util.Vector;

import com.lannolor.agave.RecordStorage;

/**
 * Accumulates event entries and writes the serialized log to record 8
 * of the "wraprms" store.
 *
 * Output format: {"s":START,"e":LAST,"l":[{evt1},{evt2},...]}
 */
final class EventLog {

	private static EventLog instance;
	private Vector events;
	/**
	 * Start and last times are whole seconds since the epoch.
	 */
	private long startTime = System.currentTimeMillis() / 1000L;
	private long lastTime;

	// --- Singleton ---

	private EventLog() {
		this.events = new Vector();
		this.lastTime = System.currentTimeMillis() / 1000L;
	}

	static EventLog getInstance() {
		if (instance == null)
			instance = new EventLog();

		return instance;
	}

	// --- Log entry ---

	/**
	 * Adds an event, updates the last timestamp and persists the log to record 8.
	 * Entry format: "key":0
	 */
	final void logEvent(String key) {
		// Every entry's value is 0, and repeated keys are kept as separate entries. Each call
		// rewrites the whole log, so the write grows with the event count.
		this.events.addElement("\"" + key + "\":" + (int)0);
		this.lastTime = System.currentTimeMillis() / 1000L;

		// Save the serialized log to record 8 of "wraprms"
		RecordStorage rms = new RecordStorage("wraprms", (byte) 0);
		rms.write(this.toString(), 8);
	}

	// --- Serialize to JSON-like string ---

	public final String toString() {
		// For example, events tq and ap give {"s":100,"e":160,"l":[{"tq":0},{"ap":0}]}. With no
		// events, "l" is omitted.
		StringBuffer sb = new StringBuffer();
		sb.append("{");

		// "s":startTime
		sb.append("\"s\":").append(this.startTime).append("");

		// "e":lastTimestamp
		sb.append(",\"e\":").append(this.lastTime).append("");

		// Event list
		if (!this.events.isEmpty()) {
			sb.append(",\"l\":[");
			sb.append("{").append((String) this.events.elementAt(0)).append("}");

			for (int i = 1; i < this.events.size(); i++) {
				sb.append(",{").append((String) this.events.elementAt(i)).append("}");
			}

			sb.append("]");
		}

		sb.append("}");
		return sb.toString();
	}
}
