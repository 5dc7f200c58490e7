/*
 * Mirrors PrimaryAudioControl member for member but binds the StreamSelectionControl hooks to the
 * engine's secondary audio members. It lists and reads stream numbers and languages, and it
 * selects by number, by language or by default language. Each hook is a single call on the
 * PlaybackControlEngine singleton.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

import org.bluray.media.StreamNotAvailableException;
import org.davic.media.LanguageNotAvailableException;

/**
 * Selects the secondary audio stream by number or language.
 */
public class SecondaryAudioControl extends StreamSelectionControl implements org.bluray.media.SecondaryAudioControl {

    public SecondaryAudioControl(AbstractPlayer player) {
	super(player);
    }

    int[] listEngineStreams() {
	return PlaybackControlEngine.getInstance().listAvailableSecondaryAudioStreams();
    }

    int getEngineStream() {
	return PlaybackControlEngine.getInstance().getCurrentSecondaryAudioStream();
    }

    void selectEngineStream(int num) throws StreamNotAvailableException {
	PlaybackControlEngine.getInstance().selectSecondaryAudioStream(num);
    }

    String[] listEngineLanguages() {
	return PlaybackControlEngine.getInstance().listAvailableSecondaryAudioLangs();
    }

    String getEngineLanguage() {
	return PlaybackControlEngine.getInstance().getCurrentSecondaryAudioLang();
    }

    /**
     * A LanguageNotAvailableException from the engine passes on unchanged, since nothing is caught
     * here.
     */
    void selectEngineLanguage(String lang) throws LanguageNotAvailableException {
	PlaybackControlEngine.getInstance().selectSecondaryAudioLang(lang);
    }

    String selectEngineDefaultLanguage() {
	return PlaybackControlEngine.getInstance().selectSecondaryAudioDefaultLang();
    }
}
