/*
 * Declared by SubtitlingControl.setSubtitleStyle; carries no message text.
 */
package org.bluray.media;

public class SubtitleStyleNotAvailableException extends Exception
{
    public SubtitleStyleNotAvailableException() {
    }
}
