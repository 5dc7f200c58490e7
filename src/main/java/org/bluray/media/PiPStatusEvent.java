package org.bluray.media;

public class PiPStatusEvent
{
    public PiPStatusEvent(boolean available, Object source) {
        throw new UnsupportedOperationException();
    }
}
