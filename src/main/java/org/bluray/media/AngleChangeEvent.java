package org.bluray.media;

public class AngleChangeEvent
{
    public AngleChangeEvent(Object source, int angle) {
        throw new UnsupportedOperationException();
    }
}
