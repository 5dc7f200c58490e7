/*
 * Event that carries only its source, passed to SubtitleListener.subtitleStatusChanged.
 */
package org.dvb.media;

import java.util.EventObject;

/**
 * Subtitles were turned on.
 */
public class SubtitleSelectedEvent extends EventObject
{
    public SubtitleSelectedEvent(Object source) {
        super(source);
    }
}
