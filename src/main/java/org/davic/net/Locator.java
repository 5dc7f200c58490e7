package org.davic.net;

public class Locator
{
    public Locator(String url) {
        throw new UnsupportedOperationException();
    }
}
