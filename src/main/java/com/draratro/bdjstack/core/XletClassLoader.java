package com.draratro.bdjstack.core;

import com.draratro.gemstack.core.CoreAppClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.util.Hashtable;

/**
 * Class loader of an application: loads its classes and resources from the application's jars
 * (plain jar URLs, or jar: URLs with a base path) through a URLClassPath, after asking the parent.
 * It reads the jars it was given whatever the application itself may read, so its lookups skip the
 * access check.
 * Classes get the permissions the installed policy grants to their code source when they are
 * defined (the policy may grant more later).
 */
public class XletClassLoader extends CoreAppClassLoader
{
    private URLClassPath ucp;
    // CodeSource -> ProtectionDomain
    private Hashtable domains = new Hashtable();

    /**
     * @param urls the application's jars, searched in this order
     * @param verify whether the jars are opened with signature verification
     * @param parent the loader asked first
     */
    public XletClassLoader(URL[] urls, boolean verify, ClassLoader parent)
    {
        super(parent);
        ucp = new URLClassPath(urls, verify, this);
    }

    protected Class findClass(String name) throws ClassNotFoundException
    {
        Resource res = ucp.getResource(name.replace('.', '/') + ".class", false);
        if (res == null) {
            throw new ClassNotFoundException(name);
        }
        byte b[];
        try {
            b = readAll(res.getInputStream());
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        // certificates are known once the entry has been read
        CodeSource cs = new CodeSource(res.getCodeSourceURL(), res.getCertificates());
        return defineClass(name, b, 0, b.length, getProtectionDomain(cs));
    }

    protected URL findResource(String name)
    {
        Resource res = ucp.getResource(name, false);
        return res == null ? null : res.getURL();
    }

    /**
     * The application's own resources are read from the jar the class path holds now, so a
     * reloaded jar is read afresh.
     */
    public InputStream getResourceAsStream(String name)
    {
        // getResource asks the parent first, so the URL may belong to the parent. The class path's
        // stream is used only when the URL is its own.
        URL url = getResource(name);
        if (url == null) {
            return null;
        }
        try {
            Resource res = ucp.getResource(name, false);
            if (res != null && url.equals(res.getURL())) {
                return res.getInputStream();
            }
            return url.openStream();
        } catch (IOException e) {
            // A read failure is reported as not found.
            return null;
        }
    }

    /**
     * Drops the opened jars; the next lookup reopens them from their files.
     */
    public void reloadJarFile()
    {
        ucp.reloadJarFile();
    }

    /**
     * Synchronized, so classes defined at once from one CodeSource get the same domain.
     */
    private synchronized ProtectionDomain getProtectionDomain(final CodeSource cs)
    {
        ProtectionDomain pd = (ProtectionDomain)domains.get(cs);
        if (pd == null) {
            // the application's own code may be on the stack, and it may not read the policy
            PermissionCollection perms = (PermissionCollection)AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return Policy.getPolicy().getPermissions(cs);
                }
            });
            // With this constructor the policy is consulted again at check time, on top of perms.
            pd = new ProtectionDomain(cs, perms, this, null);
            domains.put(cs, pd);
        }
        return pd;
    }

    /**
     * The stream is closed even when a read fails.
     */
    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte buffer[] = new byte[4096];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
