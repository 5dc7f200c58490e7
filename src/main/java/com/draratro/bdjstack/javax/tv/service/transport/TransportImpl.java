package com.draratro.bdjstack.javax.tv.service.transport;

import javax.tv.service.transport.Transport;

/**
 * The one transport of a BD-J player: the disc in the drive.
 */
public class TransportImpl implements Transport
{
    /**
     * No state is kept, so any two instances are interchangeable.
     */
    public TransportImpl()
    {
    }
}
