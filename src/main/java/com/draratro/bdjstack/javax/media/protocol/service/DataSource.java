package com.draratro.bdjstack.javax.media.protocol.service;

import java.io.IOException;

import javax.media.Duration;
import javax.media.MediaLocator;
import javax.media.Time;
import javax.tv.locator.Locator;

/**
 * The source of the title context's player: the title, playlist or components to present, as
 * bd locators. The media locator follows the first of them.
 */
public class DataSource extends com.draratro.gemstack.javax.media.protocol.service.DataSource
{
    private boolean connected = false;

    public DataSource()
    {
    }

    /**
     * The locator of the first of the locators; null when there are none.
     */
    public MediaLocator getLocator()
    {
        Locator[] locators = getLocators();
        if (locators == null || locators.length == 0)
            return null;
        return new MediaLocator(locators[0].toExternalForm());
    }

    public void connect() throws IOException
    {
        connected = true;
    }

    public void disconnect()
    {
        connected = false;
    }

    /**
     * A service is presented by the player itself; no data flows through the source.
     */
    public void start() throws IOException
    {
        if (!connected)
            throw new IOException("not connected");
    }

    public void stop() throws IOException
    {
    }

    public Object[] getControls()
    {
        return new Object[0];
    }

    public Object getControl(String controlType)
    {
        return null;
    }

    public Time getDuration()
    {
        return Duration.DURATION_UNKNOWN;
    }
}
