package com.draratro.bdjstack.javax.media.protocol.service;

import java.io.IOException;

import javax.media.Duration;
import javax.media.Time;

/**
 * The source of the title context's player: the title, playlist or components to present, as
 * bd locators.
 */
public class DataSource extends com.draratro.gemstack.javax.media.protocol.service.DataSource
{
    private boolean connected = false;

    public DataSource()
    {
    }

    public void connect() throws IOException
    {
        // There is nothing to open; connecting only allows start to succeed.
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
        // The source has no duration of its own.
        return Duration.DURATION_UNKNOWN;
    }
}
