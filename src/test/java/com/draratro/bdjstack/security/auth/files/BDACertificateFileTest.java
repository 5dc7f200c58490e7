/*
 * Builds a root and a leaf certificate with the JDK keytool in a temporary directory. It checks
 * that BDACertificateFile parses a concatenated DER chain, accepts a PKCS7 block of the same
 * chain, and finds certificates by organisation id and subject. It also checks that
 * BDASignatureFile accepts a signature only with the signer's key and unchanged data. Keys are
 * made once per class, since each keytool run starts a JVM.
 */
package com.draratro.bdjstack.security.auth.files;

import static org.junit.jupiter.api.Assertions.*;

import com.draratro.bdjstack.security.auth.AuthenticationException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BDACertificateFileTest {
    static X509Certificate root, leaf, other;
    static PrivateKey leafKey;

    // a quick start for each keytool JVM, and small keys
    static final String[] FAST = {"-J-XX:TieredStopAtLevel=1", "-J-XX:+UseSerialGC", "-keystore", "ks.p12", "-storepass", "secret"};

    /**
     * The command is the keytool path, the caller's arguments, then FAST. For example, four
     * arguments make an array of 1 + 4 + 6 = 11. Every call therefore uses ks.p12 in dir. Output
     * is read to the end before waitFor, and a non-zero exit fails with that output as the
     * message.
     */
    static void keytool(File dir, String... args) throws Exception {
        String[] cmd = new String[args.length + FAST.length + 1];
        cmd[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        System.arraycopy(FAST, 0, cmd, args.length + 1, FAST.length);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor(), new String(out));
    }

    /** A root CA and a leaf it signs (organisation id 0x1a in its subject); other is the leaf's
     *  self-signed certificate, in no chain. */
    @BeforeAll
    static void makeKeys() throws Exception {
        File dir = Files.createTempDirectory("bdacert").toFile();
        // The root carries the CA basic constraint, so it can sign the leaf.
        keytool(dir, "-genkeypair", "-alias", "root", "-dname", "CN=Root,O=BDA", "-keyalg", "RSA", "-keysize", "1024", "-ext", "bc:c");
        keytool(dir, "-genkeypair", "-alias", "leaf", "-dname", "CN=App,O=Studio.1a", "-keyalg", "RSA", "-keysize", "1024");
        keytool(dir, "-certreq", "-alias", "leaf", "-file", "leaf.csr");
        // The root signs the leaf's request into leaf.cer. The keystore's leaf entry stays
        // self-signed.
        keytool(dir, "-gencert", "-alias", "root", "-infile", "leaf.csr", "-outfile", "leaf.cer");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(new File(dir, "ks.p12")), "secret".toCharArray());
        root = (X509Certificate)ks.getCertificate("root");
        other = (X509Certificate)ks.getCertificate("leaf");
        leafKey = (PrivateKey)ks.getKey("leaf", "secret".toCharArray());
        // Read from leaf.cer, so this is the root-signed leaf.
        leaf = (X509Certificate)CertificateFactory.getInstance("X.509")
            .generateCertificate(new FileInputStream(new File(dir, "leaf.cer")));
    }

    /** The chain file (leaf then root) with the signature block of a jar signed by the leaf. */
    static BDACertificateFile certificateFile() throws Exception {
        ByteArrayOutputStream chain = new ByteArrayOutputStream();
        // The chain file is the two DER encodings back to back, leaf first.
        chain.write(leaf.getEncoded());
        chain.write(root.getEncoded());
        BDACertificateFile file = new BDACertificateFile(new ByteArrayInputStream(chain.toByteArray()));
        byte[] block = CertificateFactory.getInstance("X.509")
            .generateCertPath(Arrays.asList(leaf, root)).getEncoded("PKCS7");
        // The same chain, encoded as PKCS7, stands in for a signed jar's signature block.
        file.readJar(new ByteArrayInputStream(block));
        return file;
    }

    @Test
    void findsLeafKeyAndRootOfTarget() throws Exception {
        BDACertificateFile file = certificateFile();
        assertEquals(2, file.getCertificates().length);
        assertEquals(leaf, file.getLeafCertificate(0x1a));
        // No leaf has organisation id 0x1b. The self-signed copy of the leaf is not part of the
        // file.
        assertNull(file.getLeafCertificate(0x1b));
        assertEquals(leaf.getPublicKey(), file.getPublicKey(0x1a));
        assertEquals(root, file.getRootCertificate(0x1a));
        assertTrue(file.contains(root));
        assertFalse(file.contains(other));
        assertEquals(root, file.getCertificate(root.getSubjectDN()));
        assertNull(file.getCertificate(new javax.security.auth.x500.X500Principal("CN=Nobody")));
    }

    @Test
    void verifiesSignatureAndRefusesTamperedStream() throws Exception {
        byte[] data = "Signature-Version: 1.0\r\n\r\nName: a.class\r\nSHA1-Digest: x\r\n".getBytes();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(leafKey);
        signer.update(data);
        BDASignatureFile sig = new BDASignatureFile(signer.sign());
        // verify returns normally for the leaf key found for 0x1a and throws for the root key.
        sig.verify(certificateFile().getPublicKey(0x1a), new ByteArrayInputStream(data));
        assertThrows(AuthenticationException.class,
                     () -> sig.verify(root.getPublicKey(), new ByteArrayInputStream(data)));
        // data.length - 3 is the "x" before the final CRLF. Flipping one bit there makes even the
        // leaf key fail.
        data[data.length - 3] ^= 1;
        assertThrows(AuthenticationException.class,
                     () -> sig.verify(leaf.getPublicKey(), new ByteArrayInputStream(data)));
    }

    @Test
    void unreadableChainFileIsRefused() throws Exception {
        // Both the first 100 bytes of a certificate and an empty stream are refused by the
        // constructor.
        byte[] cut = Arrays.copyOf(leaf.getEncoded(), 100);
        assertThrows(AuthenticationException.class, () -> new BDACertificateFile(new ByteArrayInputStream(cut)));
        assertThrows(AuthenticationException.class, () -> new BDACertificateFile(new ByteArrayInputStream(new byte[0])));
    }
}
