package org.bluray.bdplus;

public abstract class Status
{
    public abstract void addListener(StatusListener listener);

    public abstract void removeListener(StatusListener listener);
}
