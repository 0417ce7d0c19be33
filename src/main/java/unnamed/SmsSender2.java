package unnamed;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public class SmsSender2 implements com.lannolor.agave.c, MessageListener {
   private MessageConnection connection = null;
   private String address;
   private String text;
   private MessageCallback listener;
   private String host;
   private int port;

    public final void send(String host, int port, String text) {
        this.host = host;
        this.text = text;
        this.port = port;
        String target = this.host;
        int targetPort = this.port;
        String url = "sms://" + target;
        // -1 means no port is appended to the address
        if (targetPort != -1) {
            url = url + ":" + String.valueOf(targetPort);
        }

        // Stored on the instance because the task thread reads it through getAddress.
        this.address = url;
        (new Thread(new SmsTask(this, 1))).start();
    }

    public void notifyIncomingMessage(MessageConnection connection) {
        (new Thread(new SmsTask(this, 2))).start();
    }

    public final void setListener(MessageCallback cb) {
        this.listener = cb;
    }

   static MessageConnection getConnection(SmsSender2 s) {
      return s.connection;
   }

   static MessageConnection setConnection(SmsSender2 s, MessageConnection mc) {
      return s.connection = mc;
   }

   static String getAddress(SmsSender2 s) {
      return s.address;
   }

   static String getText(SmsSender2 s) {
      return s.text;
   }

   static MessageCallback getListener(SmsSender2 s) {
      return s.listener;
   }
}
