/*
 * Stand-in for the phone's SMS network, reached through MicroEmulator's Connector as "sms://".
 * No registry serves the JSR-120 implementation, so this plays the network inside the emulator:
 * - "sms://:PORT" opens a server connection that receives what is sent to that port;
 * - a message to a port that a server connection listens on is delivered to it
 *   (notifyIncomingMessage, then receive);
 * - a message to a short code (up to six digits, as the operators' premium numbers are) is
 *   billing and answers unpaid: send fails with an IOException;
 * - any other message is accepted and printed on standard output.
 * Lines typed on standard input as "PORT TEXT" arrive as messages to that port.
 */
package org.microemu.cldc.sms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

	/** Decides a premium message; null, as on this network, leaves every one unpaid. */
	public interface Billing {
		boolean charge(String number, String text);
	}

	public static Billing billing = null;

	private static final Hashtable servers = new Hashtable();

	private static Thread console;

	private String port;

	private String address;

	private final Vector inbox = new Vector();

	private MessageListener listener;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		Connection connection = new Connection();
		String target = name.substring("sms://".length());
		if (target.startsWith(":")) {
			connection.port = target.substring(1);
			servers.put(connection.port, connection);
			listenToConsole();
		}
		else {
			connection.address = name;
		}
		return connection;
	}

	public Message newMessage(String type) {
		Text message = new Text();
		message.address = address;
		return message;
	}

	public void send(Message message) throws IOException {
		String target = message.getAddress().substring("sms://".length());
		String text = ((TextMessage) message).getPayloadText();
		int colon = target.indexOf(':');
		String number = colon < 0 ? target : target.substring(0, colon);
		if (colon >= 0 && servers.get(target.substring(colon + 1)) != null) {
			deliver(target.substring(colon + 1), "sms://" + (port == null ? "0" : port), text);
		}
		else if (isShortCode(number)) {
			if (billing == null || !billing.charge(number, text)) {
				throw new IOException("premium SMS to " + number + " not paid");
			}
			System.out.println("SMS (premium) to " + number + ": " + text);
		}
		else {
			System.out.println("SMS to " + number + ": " + text);
		}
	}

	public synchronized Message receive() throws IOException {
		while (inbox.isEmpty()) {
			try {
				wait();
			}
			catch (InterruptedException e) {
				throw new IOException("interrupted");
			}
		}
		Message message = (Message) inbox.elementAt(0);
		inbox.removeElementAt(0);
		return message;
	}

	public void setMessageListener(MessageListener listener) {
		this.listener = listener;
	}

	public void close() {
		if (port != null && servers.get(port) == this) {
			servers.remove(port);
		}
	}

	/** Hands a text to the server connection on the port, as the network does. */
	public static boolean deliver(String port, String from, String text) {
		final Connection server = (Connection) servers.get(port);
		if (server == null) {
			return false;
		}
		Text message = new Text();
		message.address = from;
		message.text = text;
		synchronized (server) {
			server.inbox.addElement(message);
			server.notifyAll();
		}
		if (server.listener != null) {
			new Thread() {
				public void run() {
					server.listener.notifyIncomingMessage(server);
				}
			}.start();
		}
		return true;
	}

	private static boolean isShortCode(String number) {
		if (number.length() == 0 || number.length() > 6) {
			return false;
		}
		for (int i = 0; i < number.length(); i++) {
			if (!Character.isDigit(number.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private static synchronized void listenToConsole() {
		if (console != null) {
			return;
		}
		console = new Thread() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
					String line;
					while ((line = in.readLine()) != null) {
						int space = line.indexOf(' ');
						if (space > 0 && !deliver(line.substring(0, space), "sms://console", line.substring(space + 1))) {
							System.out.println("SMS: nothing listens on port " + line.substring(0, space));
						}
					}
				}
				catch (IOException e) {
					// Standard input closed: no typed messages.
				}
			}
		};
		console.setDaemon(true);
		console.start();
	}

	private static class Text implements TextMessage {

		String address;

		String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
