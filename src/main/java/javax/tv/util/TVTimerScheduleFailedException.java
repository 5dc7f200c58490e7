/*
 * Thrown when scheduling fails, e.g. a repeating spec with time 0 or less.
 */
package javax.tv.util;

public class TVTimerScheduleFailedException extends Exception
{
    public TVTimerScheduleFailedException() {
        super();
    }

    public TVTimerScheduleFailedException(String reason) {
        super(reason);
    }
}
