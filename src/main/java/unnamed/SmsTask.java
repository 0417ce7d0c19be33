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
	 * insert selects the action: 1 sends, 2 receives, and any other value makes run do nothing.
	 */
	public SmsTask(SmsSender2 owner, int insert) {
		this.owner = owner;
		this.action = insert;
	}

	public final void run() {
		if (this.action == 1) {
			SmsTask logger = this;

			// Send a text message
			int rc = 0;
			// The connection is opened only when the owner has none, and only a connection opened
			// here is closed afterwards. An existing connection stays open.
			boolean openedHere = false;

			try {
				if (SmsSender2.getConnection(logger.owner) == null) {
					SmsSender2.setConnection(logger.owner, (MessageConnection)Connector.open(SmsSender2.getAddress(logger.owner)));
					openedHere = true;
				}

				TextMessage msg = (TextMessage)SmsSender2.getConnection(logger.owner).newMessage("text");
				msg.setAddress(SmsSender2.getAddress(logger.owner));
				msg.setPayloadText(SmsSender2.getText(logger.owner));
				SmsSender2.getConnection(logger.owner).send(msg);
				// Result codes: 1 sent, 2 other, 3 SecurityException, 4 InterruptedIOException, 5
				// IllegalArgumentException, 6 IOException, 7 NullPointerException.
				// InterruptedIOException must be caught before IOException, because it is a
				// subclass.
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
						SmsSender2.getConnection(logger.owner).close();
						SmsSender2.setConnection(logger.owner, null);
					} catch (IOException ie2) {
						ie2.printStackTrace();
					}
				}
			}
			// Exactly one code reaches the listener per send, on success or failure.
			SmsSender2.getListener(logger.owner).onCode(rc);
		} else if (this.action == 2) {
			SmsTask logger = this;
			String msgText = null;
			boolean ok = true;

			try {
				Message msg;
				// receive blocks until a message arrives. A non-text message yields "", and any
				// failure reports the literal "error".
				if ((msg = SmsSender2.getConnection(logger.owner).receive()) instanceof TextMessage) {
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
				SmsSender2.getListener(logger.owner).onMessage(msgText);
			else
				SmsSender2.getListener(logger.owner).onMessage("error");
		}
	}
}
