package org.bluray.media;

import java.util.EventObject;

/**
 * Sent to PiPStatusListeners when the secondary video becomes available or unavailable.
 */
public class PiPStatusEvent extends EventObject
{
    private boolean available;

    /**
     * Note the argument order: availability first, then the source.
     */
    public PiPStatusEvent(boolean available, Object source) {
        super(source);
        this.available = available;
    }

    public boolean getAvailability() {
        return available;
    }
}
