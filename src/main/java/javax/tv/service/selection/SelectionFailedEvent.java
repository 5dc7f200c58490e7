/*
 * Event carrying why a selection failed, as an int stored as given; CONTENT_NOT_FOUND and
 * INSUFFICIENT_RESOURCES are its named values.
 */
package javax.tv.service.selection;

/**
 * Posted when a selection could not be completed.
 */
public class SelectionFailedEvent extends ServiceContextEvent
{
    public static final int CONTENT_NOT_FOUND = 3;
    public static final int INSUFFICIENT_RESOURCES = 6;

    private int reason;

    public SelectionFailedEvent(ServiceContext source, int reason)
    {
        super(source);
        this.reason = reason;
    }

    public int getReason()
    {
        return reason;
    }
}
