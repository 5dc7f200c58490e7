/*
 * Event carrying the integer reason a service context stopped presenting; the constructor stores
 * any int as given, and USER_STOP is the only named reason.
 */
package javax.tv.service.selection;

/**
 * Posted when a service context stops presenting.
 */
public class PresentationTerminatedEvent extends ServiceContextEvent
{
    public static final int USER_STOP = 5;

    private int reason;

    public PresentationTerminatedEvent(ServiceContext source, int reason)
    {
        super(source);
        this.reason = reason;
    }

    public int getReason()
    {
        return reason;
    }
}
