package org.havi.ui.event;

public interface HScreenConfigurationListener
{
    void report(HScreenConfigurationEvent event);
}
