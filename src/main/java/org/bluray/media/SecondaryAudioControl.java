package org.bluray.media;

import org.davic.media.LanguageControl;

/**
 * Selects the secondary audio stream by number or by language.
 */
public interface SecondaryAudioControl extends StreamControl, LanguageControl
{
}
