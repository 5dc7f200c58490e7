package org.bluray.media;

import org.bluray.ti.CodingType;
import org.davic.media.LanguageControl;
import org.dvb.media.SubtitleListener;

/**
 * Selects the subtitle stream by number or by language, turns subtitles on and off and reports
 * subtitle events to SubtitleListeners.
 */
public interface SubtitlingControl extends StreamControl, LanguageControl
{
    boolean isSubtitlingOn();

    boolean setSubtitling(boolean on);

    CodingType getSubtitleType();

    int getSubtitleStyle();

    /**
     * A style that is not available raises SubtitleStyleNotAvailableException.
     */
    void setSubtitleStyle(int style) throws SubtitleStyleNotAvailableException;

    boolean isPipSubtitleMode();

    void setPipSubtitleMode(boolean mode);

    /**
     * Listeners receive subtitle events through org.dvb.media.SubtitleListener.
     */
    void addSubtitleListener(SubtitleListener listener);

    void removeSubtitleListener(SubtitleListener listener);
}
