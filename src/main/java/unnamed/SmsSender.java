/*
 * Sends a text message on a background thread and reports the outcome through a listener code: 1
 * after the send returns, 2 if it throws.
 */
package unnamed;

import com.samsung.util.SM;
import com.samsung.util.SMS;
import com.lannolor.agave.MessageSender;

public class SmsSender implements MessageSender, Runnable {
	private String message;
	private String address;
	private Exception error;
	private MessageCallback listener;
	
	public final void send(final String to, final int port, final String message) {
		this.message= message;
		String addr= "sms://" + to;
		if (port != -1) {
			addr += (":" + String.valueOf(port));
		}
		this.address= addr;
		this.error= null;
		// Each call starts a new thread that reads the shared fields, so the listener must be set
		// before sending.
		final Thread t= new Thread(this);
		t.start();
	}
	
	public final void setListener(MessageCallback ml) {
		listener= ml;
	}
	
	public void run() {
		boolean success= true;
		final SM sm= new SM();
		try {
			sm.setData(message);
			sm.setDestAddress(address);
			SMS.send(sm);
		} catch (Exception e) {
			success= false;
			error= e;
		}
		if (success) {
			listener.onCode(1);
		} else {
			error.toString();
			listener.onCode(2);
		}
	}
}
