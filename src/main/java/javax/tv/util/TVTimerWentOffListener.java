package javax.tv.util;

public interface TVTimerWentOffListener
{

}
