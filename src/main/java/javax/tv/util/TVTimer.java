package javax.tv.util;

public abstract class TVTimer
{
    public static TVTimer getTimer() {
        throw new UnsupportedOperationException();
    }

    public abstract TVTimerSpec scheduleTimerSpec(TVTimerSpec spec) throws TVTimerScheduleFailedException;

    public abstract void deschedule(TVTimerSpec spec);
}
