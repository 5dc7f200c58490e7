package javax.tv.service.selection;

/**
 * The parent of the events a ServiceContext posts to its listeners.
 */
public class ServiceContextEvent extends java.util.EventObject
{
    /**
     * The source is the context that posts the event to its listeners.
     */
    public ServiceContextEvent(ServiceContext source)
    {
        super(source);
    }
}
