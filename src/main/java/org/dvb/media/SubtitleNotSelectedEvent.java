/*
 * Event that carries only its source, delivered through SubtitleListener.subtitleStatusChanged.
 */
package org.dvb.media;

import java.util.EventObject;

/**
 * Subtitles were turned off.
 */
public class SubtitleNotSelectedEvent extends EventObject
{
    public SubtitleNotSelectedEvent(Object source) {
        super(source);
    }
}
