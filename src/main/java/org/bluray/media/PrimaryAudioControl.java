package org.bluray.media;

import org.davic.media.LanguageControl;

/**
 * Selects the primary audio stream by number or by language.
 */
public interface PrimaryAudioControl extends StreamControl, LanguageControl
{
}
