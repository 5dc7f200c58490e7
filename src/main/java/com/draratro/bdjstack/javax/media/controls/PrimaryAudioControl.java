/*
 * Binds the StreamSelectionControl hooks to the engine's primary audio members. These hooks list
 * the available stream numbers and languages, read the current ones, and select by number, by
 * language or by the engine's default language. Each hook is a single call on the
 * PlaybackControlEngine singleton.
 */
package com.draratro.bdjstack.javax.media.controls;

import com.draratro.mhpstack.javax.media.AbstractPlayer;

import org.bluray.media.StreamNotAvailableException;
import org.davic.media.LanguageNotAvailableException;

/**
 * Selects the primary audio stream by number or language.
 */
public class PrimaryAudioControl extends StreamSelectionControl implements org.bluray.media.PrimaryAudioControl {

    public PrimaryAudioControl(AbstractPlayer player) {
	super(player);
    }

    int[] listEngineStreams() {
	return PlaybackControlEngine.getInstance().listAvailablePrimaryAudioStreams();
    }

    int getEngineStream() {
	return PlaybackControlEngine.getInstance().getCurrentPrimaryAudioStream();
    }

    /**
     * A StreamNotAvailableException from the engine passes straight to the caller.
     */
    void selectEngineStream(int num) throws StreamNotAvailableException {
	PlaybackControlEngine.getInstance().selectPrimaryAudioStream(num);
    }

    String[] listEngineLanguages() {
	return PlaybackControlEngine.getInstance().listAvailablePrimaryAudioLangs();
    }

    String getEngineLanguage() {
	return PlaybackControlEngine.getInstance().getCurrentPrimaryAudioLang();
    }

    void selectEngineLanguage(String lang) throws LanguageNotAvailableException {
	PlaybackControlEngine.getInstance().selectPrimaryAudioLang(lang);
    }

    /**
     * Returns the string given back by the engine's default-language selection.
     */
    String selectEngineDefaultLanguage() {
	return PlaybackControlEngine.getInstance().selectPrimaryAudioDefaultLang();
    }
}
