package org.davic.media;

import javax.media.Control;

/**
 * Selects a stream by its ISO 639 language code.
 */
public interface LanguageControl extends Control
{
    String[] listAvailableLanguages();

    String getCurrentLanguage();

    /**
     * Codes not listed by listAvailableLanguages throw LanguageNotAvailableException.
     */
    void selectLanguage(String lang) throws LanguageNotAvailableException;

    String selectDefaultLanguage();
}
