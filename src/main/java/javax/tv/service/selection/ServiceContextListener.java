package javax.tv.service.selection;

/**
 * Receives the events of a ServiceContext.
 */
public interface ServiceContextListener extends java.util.EventListener
{
    /**
     * Called with each event the context posts, such as NormalContentEvent.
     */
    public void receiveServiceContextEvent(ServiceContextEvent event);
}
