/*
 * Runnable that does one messaging job for an SmsSender2 owner, reading its connection, address
 * and text through static accessors and reporting to its listener. Sending opens a connection only
 * when the owner holds none and closes it afterwards, then reports a result code. Receiving uses
 * the owner's existing connection and reports the text.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Background worker for SmsSender2: action 1 sends a text message,
 * action 2 receives one.
 */
final class SmsTask implements Runnable {

	private int action;

	private final SmsSender2 owner;

	/**
	 * action 1 sends, 2 receives, and any other value makes run do nothing.
	 */
	public SmsTask(SmsSender2 owner, int action) {
		this.owner = owner;
		this.action = action;
	}

	public final void run() {
		if (this.action == 1) {
			// Send a text message
			int rc = 0;
			// Marks a connection opened by this send, so only that one is closed and cleared; a
			// connection the owner already held stays open.
			boolean openedHere = false;

			try {
				if (SmsSender2.getConnection(owner) == null) {
					SmsSender2.setConnection(owner, (MessageConnection)Connector.open(SmsSender2.getAddress(owner)));
					openedHere = true;
				}

				TextMessage msg = (TextMessage)SmsSender2.getConnection(owner).newMessage("text");
				msg.setAddress(SmsSender2.getAddress(owner));
				msg.setPayloadText(SmsSender2.getText(owner));
				SmsSender2.getConnection(owner).send(msg);
				// Result codes are 1 sent, 3 security refusal, 4 interrupted I/O, 5 bad argument,
				// 6 other I/O failure, 7 null pointer and 2 any other exception.
				// InterruptedIOException is caught before IOException because it is a subclass.
				rc = 1;
			} catch (SecurityException se) {
				rc = 3;
				se.toString();
				se.printStackTrace();
			} catch (InterruptedIOException ie) {
				rc = 4;
				ie.toString();
				ie.printStackTrace();
			} catch (IllegalArgumentException iae) {
				rc = 5;
				iae.toString();
				iae.printStackTrace();
			} catch (IOException ioe) {
				rc = 6;
				ioe.toString();
				ioe.printStackTrace();
			} catch (NullPointerException npe) {
				rc = 7;
				npe.toString();
				npe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				e.toString();
				rc = 2;
			} finally {
				if (openedHere) {
					try {
						SmsSender2.getConnection(owner).close();
						SmsSender2.setConnection(owner, null);
					} catch (IOException ie2) {
						ie2.printStackTrace();
					}
				}
			}
			// Runs after the finally block, so the listener gets the code only after any
			// connection opened by this task is closed.
			SmsSender2.getListener(owner).onCode(rc);
		} else if (this.action == 2) {
			String msgText = null;
			boolean ok = true;

			try {
				Message msg;
				// receive blocks until a message arrives; a non-text message is reported as an
				// empty string, and any failure, including a missing connection, is reported as
				// "error".
				if ((msg = SmsSender2.getConnection(owner).receive()) instanceof TextMessage) {
					TextMessage tm = (TextMessage)msg;
					String addr = tm.getAddress();
					msgText = tm.getPayloadText();
				} else {
					String addr = msg.getAddress();
					msgText = "";
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				ok = false;
			}

			if (ok)
				SmsSender2.getListener(owner).onMessage(msgText);
			else
				SmsSender2.getListener(owner).onMessage("error");
		}
	}
}
