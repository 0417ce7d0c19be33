/*
 * Measures elapsed wall-clock milliseconds minus accumulated pauses. formatElapsed reads the live
 * time, while getElapsedSeconds uses the time of the last stop.
 */
package unnamed;

public final class Stopwatch {

    private long startTime;
    private long stopTime;
    private long resumeTime;
    private long pausedTotal;
    private boolean stopped = true;

    public final void start() {
        this.startTime = System.currentTimeMillis();
        this.stopped = false;
    }

    public final void stop() {
        this.stopTime = System.currentTimeMillis();
        this.stopped = true;
    }

    public final boolean isStopped() {
        return this.stopped;
    }

    public final void markResume() {
        this.resumeTime = System.currentTimeMillis();
    }

    /**
     * Adds the time since the last markResume, so markResume must come first; nothing is added
     * while stopped.
     */
    public final void accumulatePause() {
        if (!this.stopped) {
            this.pausedTotal += System.currentTimeMillis() - this.resumeTime;
        }
    }

    /**
     * Leaves stopped and stopTime as they are.
     */
    public final void reset() {
        this.startTime = 0L;
        this.pausedTotal = 0L;
    }

    public final String formatElapsed() {
        if (this.startTime == 0L) {
            return "00:00";
        }
        StringBuffer buffer = new StringBuffer();
        long elapsed = System.currentTimeMillis() - this.startTime - this.pausedTotal;
        // 125000 ms gives 2 minutes and 5 seconds, shown as "02:05". Minutes are not capped, so
        // 100 minutes shows three digits.
        int minutes = (int) (elapsed / 60000L);
        int seconds = (int) (elapsed / 1000L % 60L);

        if (minutes < 10) {
            buffer.append("0").append(minutes);
        } else {
            buffer.append(minutes);
        }
        buffer.append(":");

        if (seconds < 10) {
            buffer.append("0").append(seconds);
        } else {
            buffer.append(seconds);
        }
        return buffer.toString();
    }

    public final int getElapsedSeconds() {
        return (int) ((this.stopTime - this.startTime - this.pausedTotal) / 1000L);
    }
}
