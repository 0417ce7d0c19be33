/*
 * Receives either a text message or an integer code from a sender.
 */
package unnamed;

public interface MessageCallback {
   void onMessage(String message);

   void onCode(int code);
}
