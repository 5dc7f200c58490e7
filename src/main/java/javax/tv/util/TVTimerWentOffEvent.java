package javax.tv.util;

public class TVTimerWentOffEvent
{
    public TVTimerSpec getTimerSpec() {
        throw new UnsupportedOperationException();
    }
}
