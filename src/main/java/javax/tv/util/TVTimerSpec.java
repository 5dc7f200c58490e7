package javax.tv.util;

public class TVTimerSpec
{
    public TVTimerSpec() {
        throw new UnsupportedOperationException();
    }

    public void setAbsolute(boolean absolute) {
        throw new UnsupportedOperationException();
    }

    public void setRegular(boolean regular) {
        throw new UnsupportedOperationException();
    }

    public void setRepeat(boolean repeat) {
        throw new UnsupportedOperationException();
    }

    public void setTime(long time) {
        throw new UnsupportedOperationException();
    }

    public void addTVTimerWentOffListener(TVTimerWentOffListener l) {
        throw new UnsupportedOperationException();
    }
}
