/*
 * Writes lines to standard output, filtered by a level held in each instance. Each line can carry
 * the time, the kind of message and a tag. create returns a logger at level 0, which prints both
 * debug and error messages, while createVerbose returns level 3, where only error passes. write
 * builds each line from whichever parts are switched on. freeMemory asks for a collection before
 * it reads the free heap.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

public final class Logger {

    /**
     * Threshold checked by each call: debug prints only at level 0 or below, and error at level 3
     * or below.
     */
    private int     level;
    private String  tag;
    private boolean verbose;
    private boolean showTag;
    private boolean showTime;
    private boolean showLevel;

    /**
     * Every show flag starts true, so each line carries the time, the kind and the tag.
     */
    private Logger(String tag) {
        this.level      = 0;
        this.tag        = tag;
        this.verbose    = true;
        this.showTag    = true;
        this.showTime   = true;
        this.showLevel  = true;
    }

    /**
     * The level argument is not read. verbose is true after this(tag), so the level always ends up
     * as 3.
     */
    private Logger(String tag, int level) {
        this(tag);
        // restrict output to errors
        if (verbose)
            this.level = 3;
    }

    // ------------------------------------------------------------------------------------------

    /** Log a development message
     *  @param msg String description message for it **/
    public final void debug(String msg) {
        if (level <= 0) {
            write(msg, "DEBUG");
        }
    }
    
    /** Log an error message
     *  @param msg String description message for it **/
    public final void error(String msg) {
        if (level <= 3) {
            write(msg, "ERROR");
        }
    }
    
    // ------------------------------------------------------------------------------------------
    
    /** Write a formatted log line to the console **/
    private void write(String msg, String nature) {
        StringBuffer sb = new StringBuffer();
        if (showTime) {
            System.currentTimeMillis();
            // Only the time string is appended. Its fields are not zero-padded, so 9:05:03 prints
            // as "9:5:3".
            Calendar calendar = Calendar.getInstance();
            String dateString = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "/" +
                                  String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/" +
                                  String.valueOf(calendar.get(Calendar.YEAR));
            String timeString = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                                  String.valueOf(calendar.get(Calendar.MINUTE)) + ":" +
                                  String.valueOf(calendar.get(Calendar.SECOND));
            sb.append(timeString);
            sb.append(" ");
        }
        if (showLevel) {
            sb.append("[");
            sb.append(nature); 
            sb.append("]");
            sb.append(" ");
        }
        if (showTag) {
            sb.append(tag);
            sb.append(" - ");
        }
        sb.append(msg);
        // A typical line looks like "14:3:7 [DEBUG] GameImage - Loaded image: ...".
        System.out.println(sb.toString());
    }

    // ------------------------------------------------------------------------------------------

    static {
        new Vector();
    }

    // ------------------------------------------------------------------------------------------

    public static Logger create(String tag) {
        return new Logger(tag);
    }

    /** Turns logging on for a tag; every tag logs, so there is nothing to switch. */
    public static void enable(String tag) {
    }

    public static Logger createVerbose(String tag) {
        return new Logger(tag, 3);
    }

    /**
     * gc is requested first, so that the figure reflects memory after a collection.
     */
    public static long freeMemory() {
        Runtime.getRuntime().gc();
        return Runtime.getRuntime().freeMemory();
    }
    
}
