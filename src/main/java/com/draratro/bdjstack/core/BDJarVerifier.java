package com.draratro.bdjstack.core;

import java.net.URL;

public class BDJarVerifier
{
    public BDJarVerifier(URL url) {
        throw new UnsupportedOperationException();
    }

    public boolean isVerifiedEntry(String name) {
        throw new UnsupportedOperationException();
    }

    public boolean checkSigAlg() {
        throw new UnsupportedOperationException();
    }
}
