/*
 * Tests the xlet class loader and the class path behind it, using jars built in a temporary
 * folder. Covered cases are search order through a manifest Class-Path, base paths inside a jar,
 * rereading jars after an application cache update, jar indexes, signature flags, and a class
 * whose initializer needs its application's jars under a security manager. The jar helper writes
 * each test's jars, and the run helper starts the JDK's keytool and jarsigner to sign them.
 */
package com.draratro.bdjstack.core;

import static org.junit.jupiter.api.Assertions.*;

import com.draratro.bdjstack.security.BdjPolicyImpl;
import com.draratro.bdjstack.security.BdjSecurityManager;
import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.gemstack.core.CoreAppId;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XletClassLoaderTest {
    @TempDir
    Path tmp;

    /** Writes a jar of name/content pairs, with a Class-Path if classPath is not null. */
    static Path jar(Path file, String classPath, Object... entries) throws Exception {
        Files.createDirectories(file.getParent());
        Manifest man = new Manifest();
        man.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        if (classPath != null) man.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath);
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file.toFile()), man)) {
            // Entries come in pairs, a name and then its content; String content is written in the
            // platform's default charset, and any other content is taken as a byte array.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new JarEntry((String)entries[i]));
                out.write(entries[i + 1] instanceof String ? ((String)entries[i + 1]).getBytes() : (byte[])entries[i + 1]);
            }
        }
        return file;
    }

    static String read(InputStream in) throws Exception {
        try (in) { return new String(in.readAllBytes()); }
    }

    /** Runs a JDK tool, its JVM started quickly. */
    static void run(Path dir, String... cmd) throws Exception {
        List<String> line = new ArrayList<>(Arrays.asList(cmd));
        // The tool name is replaced by its path under the running JDK, so the tools match the JDK
        // running the tests.
        line.set(0, System.getProperty("java.home") + "/bin/" + cmd[0]);
        // Options starting with -J are handed by the tool's launcher to its own JVM, and C1-only
        // compilation with the serial collector start it faster; they go right after the tool
        // name, before the tool's arguments.
        line.addAll(1, Arrays.asList("-J-XX:TieredStopAtLevel=1", "-J-XX:+UseSerialGC"));
        Process p = new ProcessBuilder(line).directory(dir.toFile()).redirectErrorStream(true).start();
        // The tool's combined output becomes the failure message when the exit code is not 0.
        assertEquals(0, p.waitFor(), new String(p.getInputStream().readAllBytes()));
    }

    @Test
    void loadsApplicationJars() throws Exception {
        byte[] probe;
        // The compiled probe class is copied into main.jar so that the xlet loader, not the test's
        // loader, defines it.
        try (InputStream in = getClass().getResourceAsStream("XletProbe.class")) { probe = in.readAllBytes(); }
        Path main = jar(tmp.resolve("main.jar"), "lib/extra.jar", "app/A.txt", "main", "app/Shared.txt", "main",
                        "com/draratro/bdjstack/core/XletProbe.class", probe);
        jar(tmp.resolve("lib/extra.jar"), null, "app/Extra.txt", "extra", "app/Shared.txt", "extra");
        URL mainURL = main.toUri().toURL();
        // The platform loader as parent cannot see the test class path, so the probe class can
        // only come from main.jar.
        XletClassLoader loader = new XletClassLoader(new URL[] {mainURL}, false,
                                                     ClassLoader.getPlatformClassLoader());

        // the jar first, then its Class-Path
        assertEquals("main", read(loader.getResourceAsStream("app/Shared.txt")));
        // Extra.txt exists only in lib/extra.jar, which is reached through the Class-Path of
        // main.jar.
        assertEquals("extra", read(loader.getResourceAsStream("app/Extra.txt")));
        assertNull(loader.getResource("app/None.txt"));
        Class probeClass = loader.loadClass("com.draratro.bdjstack.core.XletProbe");
        assertSame(loader, probeClass.getClassLoader());
        assertEquals(mainURL, probeClass.getProtectionDomain().getCodeSource().getLocation());
        assertThrows(ClassNotFoundException.class, () -> loader.loadClass("app.None"));

        // a base path inside the jar
        XletClassLoader based = new XletClassLoader(new URL[] {new URL("jar:" + mainURL + "!/app/")}, false, null);
        // With the base jar:...!/app/, the name A.txt resolves to the entry app/A.txt.
        assertEquals("main", read(based.getResourceAsStream("A.txt")));

        // the application cache is updated: the jar is read afresh
        Path fresh = jar(tmp.resolve("fresh.jar"), "lib/extra.jar", "app/A.txt", "new");
        // main.jar is replaced on disk by a jar whose A.txt reads new, with the same Class-Path.
        Files.move(fresh, main, StandardCopyOption.REPLACE_EXISTING);
        // The existing loader is told of the update, and its next read returns the new content.
        URLClassPath.notifyAppCacheUpdated();
        assertEquals("new", read(loader.getResourceAsStream("app/A.txt")));

        // a jar index names the jars that hold each package
        Path idx = jar(tmp.resolve("idx.jar"), null, "idx/I.txt", "idx", "META-INF/INDEX.LIST",
                       "JarIndex-Version: 1.0\n\nidx.jar\nidx\n\nsub/part.jar\npart\nghost\n\n");
        // The index lists package idx under idx.jar, and packages part and ghost under
        // sub/part.jar, which also holds its own copy of idx/I.txt.
        jar(tmp.resolve("sub/part.jar"), null, "part/P.txt", "part", "idx/I.txt", "shadowed");
        XletClassLoader indexed = new XletClassLoader(new URL[] {idx.toUri().toURL()}, false, null);
        // The index names only idx.jar for package idx, and the copy in sub/part.jar is not the
        // one returned.
        assertEquals("idx", read(indexed.getResourceAsStream("idx/I.txt")));
        // part/P.txt is found in sub/part.jar, a jar named only by the index, since idx.jar has no
        // Class-Path.
        assertEquals("part", read(indexed.getResourceAsStream("part/P.txt")));
        assertNull(indexed.getResource("other/O.txt"));
        // a package the index names but no jar holds
        assertThrows(RuntimeException.class, () -> indexed.getResource("ghost/G.txt"));

        // verification flags of a signed jar and an unsigned one
        Path signed = jar(tmp.resolve("signed.jar"), null, "a/S.txt", "signed");
        // Makes an RSA key pair in a PKCS12 keystore in the temporary folder for signing.
        run(tmp, "keytool", "-genkeypair", "-keystore", "ks.p12", "-storepass", "secret", "-alias", "app",
            "-dname", "CN=App,O=Studio.1", "-keyalg", "RSA", "-keysize", "1024");
        // Signs with the tool's default digest, which the later check shows is not counted as
        // SHA-1.
        run(tmp, "jarsigner", "-keystore", "ks.p12", "-storepass", "secret", "signed.jar", "app");
        ClassLoader owner = new XletClassLoader(new URL[0], true, null);
        Resource res = new URLClassPath(new URL[] {signed.toUri().toURL()}, true, owner).getResource("a/S.txt");
        assertTrue(res.isBDJVerified());
        assertFalse(res.isSHA1Signed());
        assertFalse(new URLClassPath(new URL[] {mainURL}, true, owner).getResource("app/A.txt").isBDJVerified());
    }

    @Test
    void loadsForApplicationThatMayReadNoFile() throws Exception {
        // XletPart sits only in extra.jar, so initializing the probe loads a class through the
        // Class-Path.
        Path main = jar(tmp.resolve("main.jar"), "extra.jar", "app/A.txt", "main",
                        "com/draratro/bdjstack/core/XletProbe.class", getClass().getResourceAsStream("XletProbe.class").readAllBytes());
        jar(tmp.resolve("extra.jar"), null, "com/draratro/bdjstack/core/XletPart.class", getClass().getResourceAsStream("XletPart.class").readAllBytes());
        XletClassLoader loader = new XletClassLoader(new URL[] {main.toUri().toURL()}, false, ClassLoader.getPlatformClassLoader());
        CoreAppContext app = new CoreAppContext(new CoreAppId(0x7fff0001, 0x4001), new ProtectionDomain(null, new Permissions()), loader);
        Policy old = Policy.getPolicy();
        // code outside the application is trusted, as the stack's system classes are on a player
        Policy.setPolicy(new BdjPolicyImpl() {
            public boolean implies(ProtectionDomain pd, Permission p) {
                // Any domain whose loader is not an xlet loader is granted everything, while
                // application classes are judged by the stack's policy.
                return !(pd.getClassLoader() instanceof XletClassLoader) || super.implies(pd, p);
            }
        });
        // The finally block removes the security manager and restores the old policy, so other
        // tests run without them.
        BdjSecurityManager.init();
        try {
            // forName with initialize true runs the probe's static initializer inside the
            // application's context, whose own domain holds no permissions; loading XletPart and
            // reading app/A.txt there must not throw.
            app.runInContext(() -> assertDoesNotThrow(() -> Class.forName("com.draratro.bdjstack.core.XletProbe", true, loader)));
        } finally {
            System.setSecurityManager(null);
            Policy.setPolicy(old);
        }
    }

    @Test
    void reloadKeepsSearchOrderAndReadsNewJar() throws Exception {
        String cp = "a.jar b.jar c.jar d.jar e.jar";
        for (String name : cp.split(" ")) jar(tmp.resolve(name), null, "res/shared.txt", name);
        Path main = jar(tmp.resolve("main.jar"), cp, "res/shared.txt", "main");
        XletClassLoader loader = new XletClassLoader(new URL[] {new URL("jar:" + main.toUri().toURL() + "!/")}, false, null);
        // This forces all five Class-Path jars open before main.jar is replaced, so the reload has
        // to keep them behind main.jar.
        assertNull(loader.getResource("res/none.txt")); // opens every jar
        assertEquals("main", read(loader.getResource("res/shared.txt").openStream()));
        Files.move(jar(tmp.resolve("fresh.jar"), cp, "res/shared.txt", "new"), main, StandardCopyOption.REPLACE_EXISTING);
        URLClassPath.notifyAppCacheUpdated();
        // Both the stream route and the URL route read the new main.jar, so it is still searched
        // before a.jar to e.jar.
        assertEquals("new", read(loader.getResourceAsStream("res/shared.txt")));
        assertEquals("new", read(loader.getResource("res/shared.txt").openStream()));
    }

    @Test
    void jarSignedWithSha1IsSha1Signed() throws Exception {
        Path signed = jar(tmp.resolve("signed.jar"), null, "a/S.txt", "signed");
        run(tmp, "keytool", "-genkeypair", "-keystore", "ks.p12", "-storepass", "secret", "-alias", "app",
            "-dname", "CN=App,O=Studio.1", "-keyalg", "RSA", "-keysize", "1024");
        // Forcing SHA-1 as the digest is what makes isSHA1Signed true, unlike the default signing
        // in the first test.
        run(tmp, "jarsigner", "-digestalg", "SHA-1", "-keystore", "ks.p12", "-storepass", "secret", "signed.jar", "app");
        ClassLoader owner = new XletClassLoader(new URL[0], true, null);
        assertTrue(new URLClassPath(new URL[] {signed.toUri().toURL()}, true, owner).getResource("a/S.txt").isSHA1Signed());
    }
}

/** An xlet class: its initializer uses another class and a resource of the application's jars. */
class XletProbe {
    static {
        // Creating XletPart makes the loader find a second class, and the absolute resource name
        // is looked up from the root of the probe's loader.
        new XletPart();
        if (XletProbe.class.getResourceAsStream("/app/A.txt") == null) {
            throw new IllegalStateException("no app/A.txt");
        }
    }
}

/**
 * Empty class whose only use is to be loaded from another jar while the probe initializes.
 */
class XletPart {
}
