package com.draratro.bdjstack.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Verification state of a jar file: whether an entry is covered by a valid signature of the jar,
 * and whether the jar is signed with SHA-1 digests. The jar is opened on first use.
 */
public class BDJarVerifier
{
    /**
     * The jar is opened at most once. A failed open leaves jar null, and every check then answers
     * false.
     */
    private URL url;
    private JarFile jar = null;
    private boolean opened = false;
    // entry name -> Boolean
    private Hashtable verified = new Hashtable();

    public BDJarVerifier(URL url) {
        this.url = url;
    }

    /**
     * Reads the entry through a verifying JarFile: it is verified when its bytes match the signed
     * digests and it has signers. An entry that is missing, unsigned or altered is not verified.
     */
    public synchronized boolean isVerifiedEntry(String name) {
        Boolean result = (Boolean)verified.get(name);
        if (result != null) {
            return result.booleanValue();
        }
        boolean ok = false;
        JarFile jf = getJar();
        if (jf != null) {
            JarEntry entry = jf.getJarEntry(name);
            if (entry != null) {
                try {
                    InputStream in = jf.getInputStream(entry);
                    byte buffer[] = new byte[4096];
                    // The entry must be read to its end. JarFile checks the digest and sets the
                    // code signers only once the whole stream has been read.
                    while (in.read(buffer) != -1) {
                    }
                    in.close();
                    // Null signers means the entry is unsigned, even when its bytes read cleanly.
                    ok = entry.getCodeSigners() != null;
                } catch (IOException e) {
                    ok = false;
                } catch (SecurityException e) {
                    // the entry's digest does not match the signed one
                    ok = false;
                }
            }
        }
        verified.put(name, Boolean.valueOf(ok));
        return ok;
    }

    /**
     * Whether a signature file of the jar (META-INF/*.SF) digests the manifest with SHA-1 (named
     * "SHA1" or "SHA-1").
     */
    public synchronized boolean checkSigAlg() {
        JarFile jf = getJar();
        if (jf == null) {
            return false;
        }
        Enumeration entries = jf.entries();
        while (entries.hasMoreElements()) {
            String name = ((JarEntry)entries.nextElement()).getName();
            // Only signature files directly in META-INF count. For example, "META-INF/A.SF"
            // counts, but "META-INF/x/A.SF" does not.
            if (name.startsWith("META-INF/") && name.endsWith(".SF") &&
                name.indexOf('/', "META-INF/".length()) == -1) {
                try {
                    InputStream in = jf.getInputStream(jf.getJarEntry(name));
                    Manifest sf = new Manifest(in);
                    in.close();
                    Attributes attr = sf.getMainAttributes();
                    if (attr.getValue("SHA1-Digest-Manifest") != null ||
                        attr.getValue("SHA-1-Digest-Manifest") != null) {
                        // One SHA-1 signature file is enough, even if other signature files use
                        // other algorithms.
                        return true;
                    }
                } catch (IOException e) {
                    // an unreadable signature file signs nothing
                }
            }
        }
        return false;
    }

    private JarFile getJar() {
        if (!opened) {
            // This is set before the open, so a jar that cannot be opened is not tried again.
            opened = true;
            try {
                // True opens the jar with signature verification.
                jar = new JarFile(url.getFile(), true);
            } catch (IOException e) {
                jar = null;
            }
        }
        return jar;
    }
}
