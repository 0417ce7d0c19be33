/*
 * Stand-in for the phone's JSR-120 Wireless Messaging API, which no registry serves.
 * Only the members this program calls.
 */
package javax.wireless.messaging;

public interface Message {

	String getAddress();

	void setAddress(String address);
}
