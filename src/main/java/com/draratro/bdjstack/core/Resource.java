package com.draratro.bdjstack.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.jar.Manifest;

/**
 * A class or resource found on a URLClassPath. Resources from jars also give the jar's manifest,
 * the entry's certificates and its BD-J verification flags; other resources have none of these.
 */
public abstract class Resource
{
    abstract String getName();

    abstract URL getURL();

    abstract URL getCodeSourceURL();

    abstract InputStream getInputStream() throws IOException;

    abstract int getContentLength() throws IOException;

    /**
     * These defaults describe a resource that is not from a jar: no manifest, no certificates, not
     * verified, not SHA-1 signed.
     */
    Manifest getManifest() throws IOException {
        return null;
    }

    /**
     * Null, not an empty array. A CodeSource built with it is unsigned.
     */
    public Certificate[] getCertificates() {
        return null;
    }

    public boolean isBDJVerified() {
        return false;
    }

    public boolean isSHA1Signed() {
        return false;
    }
}
