/*
 * Measures wall-clock play time in milliseconds and formats it as minutes and seconds. start() and
 * stop() fix the end points, pause() and resume() build up time to subtract, and reset() zeroes
 * the start so the text reads 00:00 until start() runs again.
 */
package unnamed;

public final class GameTimer
{

    /**
     * True from construction until start(), and true again after stop(); while it is true, elapsed
     * time is measured to stopTime instead of to now.
     */
    private boolean stopped;
    private boolean paused;
    private long startTime;
    private long stopTime;
    private long pauseStart;
    /**
     * Holds only completed pauses; a pause still in progress is not counted until resume() adds
     * it.
     */
    private long pausedTotal;

    public GameTimer()
    {
        stopped = true;
        paused = false;
    }

    public final void start()
    {
        startTime = System.currentTimeMillis();
        stopped = false;
    }

    public final void stop()
    {
        stopTime = System.currentTimeMillis();
        stopped = true;
    }

    public final boolean isStopped()
    {
        return stopped;
    }

    public final boolean isPaused()
    {
        return paused;
    }

    public final void pause()
    {
        // Repeated pause() calls keep the first pauseStart, so the whole pause is counted.
        if(!paused)
        {
            paused = true;
            pauseStart = System.currentTimeMillis();
        }
    }

    public final void resume()
    {
        if(!stopped && paused)
        {
            pausedTotal += System.currentTimeMillis() - pauseStart;
            paused = false;
        }
    }

    public final void reset()
    {
        startTime = 0L;
        pausedTotal = 0L;
    }

    public final String getElapsedText()
    {
        if(startTime == 0L)
        {
            return "00:00";
        }
        StringBuffer stringbuffer = new StringBuffer();
        long l1;
        if(stopped)
        {
            l1 = stopTime;
        } else
        {
            l1 = System.currentTimeMillis();
        }
        // For example, 125,000 ms elapsed gives minutes 2 and seconds 125 % 60 = 5, printed as
        // 02:05; minutes are not wrapped, so 100 minutes prints three digits.
        l1 = (l1 - startTime) - pausedTotal;
        int minutes = (int)(l1 / 60000L);
        int seconds = (int)((l1 / 1000L) % 60L);
        if(minutes < 10)
        {
            stringbuffer.append("0").append(minutes);
        } else
        {
            stringbuffer.append(minutes);
        }
        stringbuffer.append(":");
        if(seconds < 10)
        {
            stringbuffer.append("0").append(seconds);
        } else
        {
            stringbuffer.append(seconds);
        }
        return stringbuffer.toString();
    }

    public final int getElapsedSeconds()
    {
        // Always measures to stopTime, so the result reflects the last stop() call even while the
        // timer is running.
        return (int)((stopTime - startTime - pausedTotal) / 1000L);
    }
}
