/*
 * Looks up a named resource along an ordered list of base URLs and opens or reads it from the
 * first base where it can be opened. A base that does not end in "/" is treated as a jar archive
 * and any other base as a directory; locateFile, openFile and readFile all use the same
 * first-match order.
 */
package org.dvb.lang;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class URLSearchPath
{
    private URL[] urls;
    
    URLSearchPath(URL []urls)
    {
        this.urls = urls;
    }

    // Returns the first URL under which the file can be opened
    URL locateFile(String name) throws IOException
    {
        for (int i = 0; i < urls.length; i++) {
            URL url;
            if ( !urls[i].toString().endsWith("/") ) {
                url = new URL("jar:" + urls[i].toString() + "!/" + name);
            } else {
                url = new URL(urls[i], name);
            }
            try {
                // Opening the stream and closing it at once tests whether the resource exists; any
                // IOException moves on to the next base.
                url.openStream().close();
                return url;
            } catch (IOException ioexcp) {
                // try the next location
            }
        }

        // Reached when the array is empty or when no base could be opened.
        throw new IOException();
    }
    
    InputStream openFile(String name) throws IOException
    {
        for (int i = 0; i < urls.length; i++) {
            URL url;
            if ( !urls[i].toString().endsWith("/") ) {
                url = new URL("jar:" + urls[i].toString() + "!/" + name);
            } else {
                url = new URL(urls[i], name);
            }
            try {
                // The stream is returned open, and the caller must close it.
                return url.openStream();
            } catch (IOException ioexcp) {
                // try the next location
            }
        }

        throw new IOException();
    }

    byte[] readFile(String name) throws IOException
    {
        byte chunk[] = new byte[16384];

        // Data is read in 16384-byte chunks, and the finally block closes the stream even when a
        // read fails.
        InputStream stream = openFile(name);

        ByteBuffer buffer = new ByteBuffer();

        int read;

        try {
            while ((read = stream.read(chunk)) != -1) {
                buffer.add(chunk, 0, read);
            }
        } finally {
            stream.close();
        }
        
        return buffer.reset();
    }
}
