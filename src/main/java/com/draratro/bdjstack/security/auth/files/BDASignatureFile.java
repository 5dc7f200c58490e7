/*
 * Checks the signature bytes given at construction against a data stream and a public key, using
 * SHA1 combined with the key's algorithm. A mismatch, a security error or a read error each comes
 * out as AuthenticationException.
 */
package com.draratro.bdjstack.security.auth.files;

import com.draratro.bdjstack.security.auth.AuthenticationException;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

public class BDASignatureFile
{
    public BDASignatureFile(final byte digestValue[])
        throws AuthenticationException
    {
        init(digestValue);
    }
    
    public void verify(final PublicKey key, final InputStream in)
        throws AuthenticationException
    {
        try {
            // For an RSA key this requests "SHA1withRSA".
            Signature signature = Signature.getInstance(digestAlgorithm + "with" + key.getAlgorithm());
            signature.initVerify(key);
            byte buffer[] = new byte[4096];
            int len;
            // Reads the stream in 4096-byte chunks until the end; verify doesn't close the stream.
            while ((len = in.read(buffer)) != -1) {
                signature.update(buffer, 0, len);
            }

            if (signature.verify(digestValue) == false) {
                throw new AuthenticationException("Signature verification failed.");
            }
        } catch (GeneralSecurityException ge) {
            throw new AuthenticationException("Signature verification failed." + ge);
        } catch (IOException ioe) {
            throw new AuthenticationException("Signature verification failed." + ioe);
        }
    }

    private void init(final byte digestValue[])
    {
        // The caller's array is stored as is, not copied.
        this.digestValue = digestValue;
        this.digestAlgorithm = "SHA1";
    }

    private String digestAlgorithm;
    private byte[] digestValue;
}
