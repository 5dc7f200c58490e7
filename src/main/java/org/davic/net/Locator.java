package org.davic.net;

/**
 * A locator made from a URL; the URL is kept as given and handed back by toExternalForm() and
 * toString().
 */
public class Locator
{
    private String url;

    /**
     * Nothing is parsed or checked; any string, even null, is kept.
     */
    public Locator(String url) {
        this.url = url;
    }

    public String toExternalForm() {
        return url;
    }

    public String toString() {
        return url;
    }
}
