package org.havi.ui.event;

public class HScreenConfigurationEvent
{
    public HScreenConfigurationEvent(Object source) {
        throw new UnsupportedOperationException();
    }
}
