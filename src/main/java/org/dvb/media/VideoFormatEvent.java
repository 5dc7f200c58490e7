package org.dvb.media;

import java.util.EventObject;

/**
 * Base of the events that report a change of the video format.
 */
public abstract class VideoFormatEvent extends EventObject
{
    /**
     * Abstract, so listeners always receive a subclass such as AspectRatioChangedEvent.
     */
    public VideoFormatEvent(Object source) {
        super(source);
    }
}
