package javax.tv.service.selection;

public class SelectionFailedEvent extends ServiceContextEvent
{
    public SelectionFailedEvent(ServiceContext source, int reason) {
        super(source);
        throw new UnsupportedOperationException();
    }
}
