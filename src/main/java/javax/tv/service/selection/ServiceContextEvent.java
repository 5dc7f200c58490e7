package javax.tv.service.selection;

public class ServiceContextEvent
{
    public ServiceContextEvent(ServiceContext source) {
        throw new UnsupportedOperationException();
    }
}
