package com.draratro.gemstack.resources;

/**
 * Thrown when a client gives up a resource it does not hold.
 */
public class NotOwnerException extends RuntimeException
{
    public NotOwnerException() {
        super();
    }

    /**
     * release builds the message from the client and the resource number.
     */
    public NotOwnerException(String message) {
        super(message);
    }
}
