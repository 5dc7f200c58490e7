package javax.media;

import javax.media.Time;
import javax.media.TimeBase;

/**
 * The stack's default TimeBase: it runs with the system clock.
 */
public class SystemRefTime implements TimeBase
{
    private final long origin;

    public SystemRefTime() {
        // System.nanoTime() is monotonic and has no fixed origin, so only differences from this
        // reading mean anything.
        origin = System.nanoTime();
    }

    public Time getTime() {
        return new Time(getNanoseconds());
    }

    /**
     * Nanoseconds since this time base was made.
     */
    public long getNanoseconds() {
        // Starts at about 0 and is unaffected by changes to the wall clock.
        return System.nanoTime() - origin;
    }
}
