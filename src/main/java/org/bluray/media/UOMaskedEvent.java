package org.bluray.media;

public class UOMaskedEvent
{
    public UOMaskedEvent(Object source, int position) {
        throw new UnsupportedOperationException();
    }
}
