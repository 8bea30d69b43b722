package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.util.Collection;

/* A clock that counts down while it is running and not paused.
 */
public abstract class TimedClock extends EventSource
{
    private boolean running = false;
    private boolean paused = false;
    /* The time left on the clock, in milliseconds.
     */

    public long timeLeft;

    /* The time of the last tick, in milliseconds.
     */
    private long lastTick;


    public final boolean isRunning()
    {
        return running;
    }
    
    
    /* Ticks the clock until a given simulation time.  If the timestamp is 0,
     * it specifies the current wall-clock time.
     */
    public final void setNow(long newTime, boolean force)
    {
        // Zero stands for the current wall-clock time.
        if(newTime == 0)
            newTime = System.currentTimeMillis();
        advance(newTime, force);
    }
    
    public void advance(long newTime, boolean force)
    {
        // Only a running, unpaused clock loses time, and it stops at zero. 5000 ms left and a tick
        // 1200 ms later leaves 3800.
        if(!paused && running)
        {
            timeLeft -= newTime - lastTick;
            lastTick = newTime;
            if(timeLeft < 0)
                timeLeft = 0;
        }
    }
    
    public final void setSeconds(double seconds)
    {
        // Fractions of a millisecond are dropped: 1.2345 seconds becomes 1234.
        setMillis((long)(seconds * 1000));
    }
    
    public void setMillis(long millis)
    {
        setTimeLeft(millis, false);
    }

    public void setTimeLeft(long e, boolean force)
    {
        // Fires only when the value changes, unless forced. Negative values become zero.
        if(force || timeLeft != e)
        {
            if(e < 0)
                e = 0;
            timeLeft = e;
            fireEvent(2);
        }
    }
    
    public abstract String getName();
    
    public final boolean isPaused()
    {
        return paused;
    }
    
    public final long getTimeLeft()
    {
        // Reading the time also advances the clock to now.
        return timeLeftAt(0);
    }
    
    public long timeLeftAt(long when)
    {
        return tickTo(when);
    }
    
    public long tickTo(long when)
    {
        setNow(when, false);
        return timeLeft;
    }

    public boolean isValid()
    {
        return true;
    }

    public abstract void reset();

    public abstract Collection getSettingTexts();

    /* Reads the state of the clock from a stream.
     */
    public void readState(DataInput data)
        throws IOException
    {
        int f = data.readByte();
        // Flag bit 2 means paused and bit 1 means running.
        paused = (f & 2) != 0;
        running = (f & 1) != 0;
        timeLeft = data.readInt();
        // Negative times are rejected as a bad stream.
        if(timeLeft < 0)
            throw new IOException();
        // Ticking restarts from local now, so time before the read is not counted.
        lastTick = System.currentTimeMillis();
        fireEvent(3);
    }

}
