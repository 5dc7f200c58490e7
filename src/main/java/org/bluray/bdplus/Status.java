package org.bluray.bdplus;

import com.draratro.bdjstack.org.bluray.bdplus.StatusImpl;

/**
 * The BD+ status: a value shared with the BD+ content code, and messages to and from it.
 */
public abstract class Status
{
    public static Status getInstance()
    {
        return StatusImpl.getInstance();
    }

    public abstract int get();

    public abstract void set(int value);

    /**
     * Unlike set, this passes a message to the BD+ content code.
     */
    public abstract void send(int value);

    public abstract void addListener(StatusListener listener);

    public abstract void removeListener(StatusListener listener);
}
