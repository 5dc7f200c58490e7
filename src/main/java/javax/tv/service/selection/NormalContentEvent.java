package javax.tv.service.selection;

/**
 * Posted when the normal content of a selected service is presenting.
 */
public class NormalContentEvent extends ServiceContextEvent
{
    /**
     * The source is the context whose selected service now presents.
     */
    public NormalContentEvent(ServiceContext source)
    {
        super(source);
    }
}
