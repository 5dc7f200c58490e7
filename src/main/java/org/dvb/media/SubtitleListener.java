package org.dvb.media;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Receives the Subtitle*Events of a subtitling control.
 */
public interface SubtitleListener extends EventListener
{
    /**
     * Takes EventObject because the Subtitle events extend it directly, not VideoFormatEvent.
     */
    void subtitleStatusChanged(EventObject event);
}
