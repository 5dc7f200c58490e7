package javax.tv.util;

public class TVTimerScheduleFailedException extends Exception
{

}
