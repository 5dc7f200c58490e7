package javax.tv.service.selection;

public interface ServiceContextListener
{
    void receiveServiceContextEvent(ServiceContextEvent event);
}
