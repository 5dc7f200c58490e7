/*
 * Declared by selectStreamNumber in StreamControl and PiPControl, with a reason string.
 */
package org.bluray.media;

public class StreamNotAvailableException extends Exception
{
    public StreamNotAvailableException(String reason) {
        super(reason);
    }
}
