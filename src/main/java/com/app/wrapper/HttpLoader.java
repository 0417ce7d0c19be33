/*
 * Fetches a URL on a background thread and reports to registered listeners. start stores the
 * target, query parameters and request id, then spawns a thread that runs run. run builds a
 * key=value&... query string, opens the connection for reading, and reads the body either into a
 * buffer of the reported length or byte by byte when no length is given. Listeners get onComplete
 * once the connection is open, onProgress while reading, and onData with the bytes (or null) at
 * the end. cancel clears the running flag that both read loops check, and status holds the outcome
 * code.
 */
package com.app.wrapper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpLoader implements Runnable {
    private String url;
    private Hashtable params;
    private HttpConnection con;
    private volatile boolean running;
    public int status;
    private int requestId;
    private Vector listeners;

    public HttpLoader() {
        listeners = new Vector();
    }

    public final void start(String url, Hashtable params, int requestId) {
        this.requestId = requestId;
        this.params = params;
        this.url = url;
        running = true;
        new Thread(this).start();
    }

    public final void run() {
        byte[] data;
        DataInputStream is;
        data = null;
        is = null;
        // status starts at -1 and ends as 0 for a complete body, -1 for a short or missing one, -2
        // after cancel, -3 on IOException and -4 on any other exception.
        status = -1;
        try {
            StringBuffer q = new StringBuffer();
            // Keys and values are appended as they are, with no URL encoding, in Hashtable
            // enumeration order; an empty table still leaves a trailing "?" on the URL.
            Enumeration keys = params.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                q.append(key + "=" + (String) params.get(key));
                if (keys.hasMoreElements()) q.append("&");
            }
            con = (HttpConnection)
                   Connector.open(url + "?" + q.toString(), Connector.READ, true);
            int count = 0;
            int pos = 0;
            if (con != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    ((DataListener)listeners.elementAt(i)).onComplete();
                }
                is = con.openDataInputStream();
                // The connection reports -1 when the length is unknown, and any non-positive
                // length switches to the unbounded byte-by-byte read below.
                int length = (int) con.getLength();
                if (length > 0) {
                    pos = 0;
                    data = new byte [length];
                    // Stops on cancel, on a full buffer, or at end of stream; after each read
                    // listeners get the bytes so far, e.g. onProgress(512, 2048).
                    while (running && pos != length && count != -1) {
                        count = is.read(data, pos, length - pos);
                        if (count != -1) pos += count;
                        for (int i = 0; i < listeners.size(); i++) {
                            ((DataListener)listeners.elementAt(i)).onProgress(
                                  pos, length);
                        }
                    }
                } else {
                    ByteArrayOutputStream bb = new ByteArrayOutputStream();
                    while (running) {
                        int c = is.read();
                        if (c == -1)
                            break;
                        bb.write(c);
                    }
                    // Without a known length, progress is reported only once, as 100 of 100, after
                    // the loop ends.
                    for (int i = 0; i < listeners.size(); i++) {
                        ((DataListener)listeners.elementAt(i)).onProgress(100,
                              100);
                    }
                    data = bb.toByteArray();
                    bb.close();
                }
                // In the streamed case length is 0 or -1 and pos stays 0, so that read always
                // counts as complete; a fixed-length read that ended early leaves pos below length
                // and its data is dropped.
                if (length <= pos) {
                    status = 0;
                } else {
                    data = null;
                    status = -1;
                }
            } else {
                data = null;
            }
            // Cancellation overrides a finished read, so a cancelled request that raised no
            // exception delivers null with status -2.
            if (!running) {
                data = null;
                status = -2;
            }
        } catch (IOException ie) {
            ie.printStackTrace();
            status = -3;
        } catch (Exception e) {
            e.printStackTrace();
            status = -4;
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Throwable r) {
                r.printStackTrace();
            }
            try {
                if (con != null)
                    con.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Runs on every path, after the stream and connection are closed. Listeners get the id
        // that was passed to start.
        for (int i = 0; i < listeners.size(); i++) {
            ((DataListener)listeners.elementAt(i)).onData(data, requestId);
        }
    }

    public final void addListener(DataListener l) {
        // Vector.contains compares with equals, so a listener added twice is still notified once
        // per event.
        if (!listeners.contains(l)) {
            listeners.addElement(l);
        }
    }

    /**
     * Only clears the flag; run checks it between reads, so a read or open that is already
     * blocking carries on until it returns.
     */
    public final void cancel() {
        running = false;
    }
}
