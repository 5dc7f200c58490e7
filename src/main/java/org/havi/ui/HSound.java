package org.havi.ui;

public class HSound
{
    public void stop() {
        throw new UnsupportedOperationException();
    }
}
