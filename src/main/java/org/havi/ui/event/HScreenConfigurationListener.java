/*
 * Callback through which a screen device's configuration changes are reported.
 */
package org.havi.ui.event;

public interface HScreenConfigurationListener extends java.util.EventListener
{
    void report(HScreenConfigurationEvent event);
}
