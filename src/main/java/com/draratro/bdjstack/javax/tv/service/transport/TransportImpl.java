package com.draratro.bdjstack.javax.tv.service.transport;

import javax.tv.service.transport.Transport;

public class TransportImpl implements javax.tv.service.transport.Transport
{
    public TransportImpl() {
        throw new UnsupportedOperationException();
    }
}
