package org.bluray.media;

public class UOMaskTableChangedEvent
{
    public UOMaskTableChangedEvent(Object source) {
        throw new UnsupportedOperationException();
    }
}
