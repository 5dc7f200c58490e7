/*
 * Checked exception for certificate or signature data that can't be read or verified.
 */
package com.draratro.bdjstack.security.auth;

public class AuthenticationException extends Exception
{
    public AuthenticationException()
    {
        super();
    }

    public AuthenticationException(String message)
    {
        super(message);
    }
}
