/*
 * Puts the PolicyProbe class in a temporary jar and loads it through an XletClassLoader for an
 * application context granted only read access to user.home. Checks then run in that context,
 * under the policy TestApps.stackPolicy installs. The security manager must allow the granted
 * property and two stack properties but refuse others. A loader made by the application must map
 * to the xlet loader until cleanup, and a class the xlet loader loads must map to it. The policy
 * returned by stackPolicy is put back in finally.
 */
package com.draratro.bdjstack.security;

import static org.junit.jupiter.api.Assertions.*;

import com.draratro.bdjstack.core.XletClassLoader;
import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.gemstack.core.CoreAppId;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.util.PropertyPermission;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.havi.ui.TestApps;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BdjPolicyImplTest {
    @TempDir
    Path tmp;

    @Test
    void grantsApplicationPermissionsAndGuardsProperties() throws Exception {
        String probe = "com/draratro/bdjstack/security/PolicyProbe.class";
        Path jar = tmp.resolve("app.jar");
        byte[] bytes;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(probe);
             JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
            // The class bytes are kept, so SubLoader can define the same class again later.
            bytes = in.readAllBytes();
            out.putNextEntry(new JarEntry(probe));
            out.write(bytes);
        }
        URL[] urls = {jar.toUri().toURL()};
        Permissions granted = new Permissions();
        granted.add(new PropertyPermission("user.home", "read"));
        // The platform loader as parent cannot see the test classpath, so PolicyProbe can only
        // come from the jar.
        XletClassLoader xlet = new XletClassLoader(urls, false, ClassLoader.getPlatformClassLoader());
        CoreAppContext app = new CoreAppContext(new CoreAppId(0x7fff0001, 0x4001),
                                                new ProtectionDomain(null, granted), xlet);
        Policy old = TestApps.stackPolicy();
        try {
            app.runInContext(() -> {
                BdjSecurityManager guard = new BdjSecurityManager();
                // user.home is granted; java.awt.headless and bluray.vfs.enabled are readable
                // without a grant. user.name and java.home must be refused.
                guard.checkPropertyAccess("user.home");
                guard.checkPropertyAccess("java.awt.headless");
                guard.checkPropertyAccess("bluray.vfs.enabled");
                assertThrows(SecurityException.class, () -> guard.checkPropertyAccess("user.name"));
                assertThrows(SecurityException.class, () -> guard.checkPropertyAccess("java.home"));
                // classes of a loader the application makes belong to the application's loader
                SubLoader sub = new SubLoader();
                Class made = sub.define(bytes);
                // The class gets its permissions from the policy inside the application's context,
                // and these include the application's user.home grant.
                assertTrue(made.getProtectionDomain().implies(new PropertyPermission("user.home", "read")));
                assertSame(xlet, BdjPolicyImpl.getAppClassLoader(made));
                assertSame(xlet, BdjPolicyImpl.getAppClassLoader(sub));
                assertArrayEquals(new ClassLoader[] {sub}, BdjPolicyImpl.getSubClassLoaders(xlet));
                // After cleanup the sub-loader no longer maps to any application loader.
                BdjPolicyImpl.cleanup(xlet);
                assertNull(BdjPolicyImpl.getAppClassLoader(sub));
            });
            // Outside the context, a class loaded by the xlet loader still maps to that loader.
            assertSame(xlet, BdjPolicyImpl.getAppClassLoader(xlet.loadClass("com.draratro.bdjstack.security.PolicyProbe")));
        } finally {
            Policy.setPolicy(old);
        }
    }
}

/** A loader an application makes: its classes get the permissions of the installed policy. */
class SubLoader extends ClassLoader {
    /**
     * The null name lets the class name come from the bytes. The permissions are whatever the
     * installed policy gives a code source with no location and no certificates.
     */
    Class define(byte[] b) {
        CodeSource cs = new CodeSource(null, (java.security.cert.Certificate[])null);
        return defineClass(null, b, 0, b.length, new ProtectionDomain(cs, Policy.getPolicy().getPermissions(cs)));
    }
}

class PolicyProbe {
}
