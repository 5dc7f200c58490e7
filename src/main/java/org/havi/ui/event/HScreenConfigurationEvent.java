package org.havi.ui.event;

/**
 * Reports that the configuration of a screen device (the source) has changed.
 */
public class HScreenConfigurationEvent extends java.util.EventObject
{
    /**
     * Carries nothing but its source.
     */
    public HScreenConfigurationEvent(Object source) {
        super(source);
    }
}
