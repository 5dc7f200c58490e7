package com.draratro.bdjstack.security.util;

import java.io.InputStream;

public class ASN1
{
    public ASN1() {
        throw new UnsupportedOperationException();
    }

    public ASN1(boolean flag) {
        throw new UnsupportedOperationException();
    }

    public void decode(InputStream in) {
        throw new UnsupportedOperationException();
    }

    public void decode(byte[] data) {
        throw new UnsupportedOperationException();
    }

    public byte[] getCertificate() {
        throw new UnsupportedOperationException();
    }

    public String getIssuer() {
        throw new UnsupportedOperationException();
    }

    public byte[] getCertificateSerial() {
        throw new UnsupportedOperationException();
    }
}
