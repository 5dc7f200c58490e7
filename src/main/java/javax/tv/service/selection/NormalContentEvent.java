package javax.tv.service.selection;

public class NormalContentEvent extends ServiceContextEvent
{
    public NormalContentEvent(ServiceContext source) {
        super(source);
        throw new UnsupportedOperationException();
    }
}
