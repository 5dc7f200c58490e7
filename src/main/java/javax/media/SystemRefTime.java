package javax.media;

import javax.media.Time;
import javax.media.TimeBase;

public class SystemRefTime implements TimeBase
{
    public SystemRefTime() {
        throw new UnsupportedOperationException();
    }

    public Time getTime() {
        throw new UnsupportedOperationException();
    }

    public long getNanoseconds() {
        throw new UnsupportedOperationException();
    }
}
