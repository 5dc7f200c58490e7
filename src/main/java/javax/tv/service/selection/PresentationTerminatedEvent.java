package javax.tv.service.selection;

public class PresentationTerminatedEvent extends ServiceContextEvent
{
    public PresentationTerminatedEvent(ServiceContext source, int reason) {
        super(source);
        throw new UnsupportedOperationException();
    }
}
