package com.draratro.bdjstack.javax.media.controls;

import com.draratro.gemstack.resources.Resource;
import com.draratro.gemstack.resources.ResourceManager;
import com.draratro.mhpstack.javax.media.AbstractControl;
import com.draratro.mhpstack.javax.media.AbstractPlayer;

import java.awt.Component;

import org.bluray.media.StreamNotAvailableException;
import org.davic.media.LanguageNotAvailableException;

/**
 * Selects a stream of PlaybackControlEngine by number or language; the subclasses name the
 * stream. The stream state lives in the engine; the control remembers what the application asked
 * for last, so the player does not override that choice with the component tags of its locator.
 */
abstract class StreamSelectionControl implements AbstractControl {
    private AbstractPlayer player;
    /**
     * -1 and null mean no application choice. Each select method clears the other field, so a
     * number and a language are never both remembered.
     */
    private int streamNumber = -1;
    private String streamLanguage = null;

    StreamSelectionControl(AbstractPlayer player) {
	this.player = player;
    }

    abstract int[] listEngineStreams();
    abstract int getEngineStream();
    abstract void selectEngineStream(int num) throws StreamNotAvailableException;
    abstract String[] listEngineLanguages();
    abstract String getEngineLanguage();
    abstract void selectEngineLanguage(String lang) throws LanguageNotAvailableException;
    abstract String selectEngineDefaultLanguage();

    public int[] listAvailableStreamNumbers() {
	return listEngineStreams();
    }

    public int getCurrentStreamNumber() {
	return getEngineStream();
    }

    public void selectStreamNumber(int num) throws StreamNotAvailableException {
	// Another player holds the AV decoder, so the request is dropped silently.
	if (!isSelectable()) {
	    return;
	}
	// The engine is asked first. If it throws, the remembered choice stays as it was.
	selectEngineStream(num);
	synchronized (this) {
	    streamNumber = num;
	    streamLanguage = null;
	}
    }

    public String[] listAvailableLanguages() {
	return listEngineLanguages();
    }

    public String getCurrentLanguage() {
	return getEngineLanguage();
    }

    public void selectLanguage(String lang) throws LanguageNotAvailableException {
	if (!isSelectable()) {
	    return;
	}
	// As with numbers, a language the engine rejects is not remembered.
	selectEngineLanguage(lang);
	synchronized (this) {
	    streamNumber = -1;
	    streamLanguage = lang;
	}
    }

    /**
     * @return the language now selected; unchanged when another player holds the AV decoder
     */
    public String selectDefaultLanguage() {
	if (!isSelectable()) {
	    // The engine's current language is reported, and the remembered choice is left untouched.
	    return getCurrentLanguage();
	}
	// The default is not recorded as the application's choice. Both fields are cleared, so the
	// player may apply its locator's component tags again.
	clearStreamNumber();
	return selectEngineDefaultLanguage();
    }

    /**
     * The stream number the application selected last, -1 if it selected none or a language.
     */
    public synchronized int getStreamNumber() {
	return streamNumber;
    }

    /**
     * The language the application selected last, null if it selected none or a stream number.
     */
    public synchronized String getStreamLanguage() {
	return streamLanguage;
    }

    /**
     * Forgets the application's last selection.
     */
    public synchronized void clearStreamNumber() {
	streamNumber = -1;
	streamLanguage = null;
    }

    /**
     * True when no player holds the AV decoder or this one does. After dispose, this depends only
     * on the decoder being free.
     */
    boolean isSelectable() {
	Object mgr = ResourceManager.getInstance().getClient(Resource.AV_DECODER);
	return (mgr == null || mgr == player);
    }

    public Component getControlComponent() {
	return null;
    }

    public void reset() {
	clearStreamNumber();
    }

    public void dispose() {
	reset();
	// reset runs first, so a disposed control keeps no remembered selection.
	player = null;
    }
}
