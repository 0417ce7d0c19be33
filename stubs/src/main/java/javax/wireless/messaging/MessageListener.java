/*
 * Stand-in for the phone's JSR-120 Wireless Messaging API, which no registry serves.
 */
package javax.wireless.messaging;

public interface MessageListener {

	void notifyIncomingMessage(MessageConnection connection);
}
