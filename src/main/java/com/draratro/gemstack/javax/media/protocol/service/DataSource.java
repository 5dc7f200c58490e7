package com.draratro.gemstack.javax.media.protocol.service;

import javax.tv.locator.Locator;

/**
 * The source of a service player: the locators of the service (or of its components) to present.
 * No locators means the service presenting now.
 */
public abstract class DataSource extends javax.media.protocol.DataSource
{
    /**
     * Null or an empty array both mean the service presenting now.
     */
    private Locator[] locators = null;

    public synchronized void setLocators(Locator[] locators)
    {
        // The array is kept as passed, so later changes by the caller show through getLocators().
        this.locators = locators;
    }

    public synchronized Locator[] getLocators()
    {
        return locators;
    }

    public String getContentType()
    {
        return "service";
    }
}
