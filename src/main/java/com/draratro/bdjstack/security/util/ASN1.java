package com.draratro.bdjstack.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

/**
 * A small DER reader for the signature and certificate files of signed applications.
 * <p>
 * new ASN1() reads a PKCS#7 signed-data block (a jar's signature block) and gives the certificates
 * inside it; new ASN1(true) reads a structure holding an issuer and a serial number, which is an
 * X.509 certificate (the first one of a certificate chain file) or a PKCS#7 IssuerAndSerialNumber.
 */
public class ASN1
{
    /**
     * Each tag is the whole identifier octet. 0x30 and 0x31 are SEQUENCE and SET with the
     * constructed bit, and 0xa0 is the constructed context tag [0].
     */
    private static final int TAG_INTEGER  = 0x02;
    private static final int TAG_OID      = 0x06;
    private static final int TAG_SEQUENCE = 0x30;
    private static final int TAG_SET      = 0x31;
    private static final int TAG_CONTEXT0 = 0xa0;

    // 1.2.840.113549.1.7.2 (PKCS#7 signed-data)
    private static final byte[] OID_SIGNED_DATA = {
        (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7,
        (byte)0x0d, (byte)0x01, (byte)0x07, (byte)0x02
    };

    /**
     * Fixed at construction; it chooses which decoder decode runs.
     */
    private boolean issuerSerial;

    /**
     * certificate is set only by a signed-data decode, and issuer and serial only by an
     * issuer-serial decode.
     */
    private byte[] certificate;
    private String issuer;
    private byte[] serial;

    public ASN1()
    {
        this(false);
    }

    /**
     * @param issuerSerial true to read the issuer and serial of a certificate, false to read the
     *        certificates of a signed-data block.
     */
    public ASN1(boolean issuerSerial)
    {
        this.issuerSerial = issuerSerial;
    }

    public void decode(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte buffer[] = new byte[4096];
        int len;
        // The whole stream is buffered, since every node indexes into one array. The stream is
        // read to its end and left open for the caller.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        decode(out.toByteArray());
    }

    /**
     * Decodes the first DER object of data; bytes after it (the rest of a chain) are not read.
     */
    public void decode(byte[] data) throws IOException
    {
        // Data shorter than two bytes fails here as truncated.
        Node top = new Node(data, 0, data.length);
        if (issuerSerial) {
            decodeIssuerSerial(top);
        } else {
            decodeSignedData(top);
        }
    }

    /** The DER certificates of the signed-data block, one after the other. */
    public byte[] getCertificate()
    {
        return certificate;
    }

    /** The issuer name, as an RFC 2253 string. */
    public String getIssuer()
    {
        return issuer;
    }

    /** The serial number, as the two's complement bytes of the DER integer. */
    public byte[] getCertificateSerial()
    {
        return serial;
    }

    private void decodeSignedData(Node top) throws IOException
    {
        // ContentInfo ::= SEQUENCE { contentType OID, content [0] EXPLICIT SignedData }
        Vector info = top.children(TAG_SEQUENCE);
        // The first child must be the signed-data OID and the second the [0] wrapper; any further
        // children are ignored.
        if (info.size() < 2 || ((Node)info.elementAt(0)).tag != TAG_OID ||
            !java.util.Arrays.equals(((Node)info.elementAt(0)).content(), OID_SIGNED_DATA) ||
            ((Node)info.elementAt(1)).tag != TAG_CONTEXT0) {
            throw new IOException("not a PKCS#7 signed-data block");
        }
        // With [0] EXPLICIT, the wrapper's first child is the SignedData SEQUENCE.
        Vector content = ((Node)info.elementAt(1)).children(TAG_CONTEXT0);
        if (content.size() < 1) {
            throw new IOException("empty signed-data block");
        }
        // SignedData ::= SEQUENCE { version, digestAlgorithms SET, contentInfo SEQUENCE,
        //                           certificates [0] IMPLICIT (optional), crls [1] (optional),
        //                           signerInfos SET }
        Vector signedData = ((Node)content.elementAt(0)).children(TAG_SEQUENCE);
        // Starts at index 3, past version, digestAlgorithms and contentInfo. The first [0] after
        // them is the certificate set, and its contents are the certificates without the [0]
        // header. crls, tagged [1], never match.
        for (int i = 3; i < signedData.size(); i++) {
            Node node = (Node)signedData.elementAt(i);
            if (node.tag == TAG_CONTEXT0) {
                certificate = node.content();
                return;
            }
        }
        throw new IOException("no certificates in signed-data block");
    }

    private void decodeIssuerSerial(Node top) throws IOException
    {
        // The top object must be a SEQUENCE, or this throws.
        Vector fields = top.children(TAG_SEQUENCE);
        // A certificate starts with its TBSCertificate, in which the serial and the issuer are
        // found; an IssuerAndSerialNumber holds them itself, its first field being a Name.
        if (fields.size() > 0) {
            Node first = (Node)fields.elementAt(0);
            // isName parses the first field's contents, so a malformed first SEQUENCE throws here.
            if (first.tag == TAG_SEQUENCE && !isName(first)) {
                fields = first.children(TAG_SEQUENCE);
            }
        }
        Node serialNode = null;
        Node issuerNode = null;
        for (int i = 0; i < fields.size(); i++) {
            Node node = (Node)fields.elementAt(i);
            // The first INTEGER and the first Name win. A certificate's version sits inside [0]
            // (0xa0), so it is never taken for the serial. The issuer comes before the subject, so
            // the subject is never taken. AlgorithmIdentifier and Validity hold no SETs, so they
            // are not Names.
            if (serialNode == null && node.tag == TAG_INTEGER) {
                serialNode = node;
            } else if (issuerNode == null && node.tag == TAG_SEQUENCE && isName(node)) {
                issuerNode = node;
            }
        }
        if (serialNode == null || issuerNode == null) {
            throw new IOException("no issuer and serial number found");
        }
        // The serial keeps its sign byte: serial 128 is read as 00 80.
        serial = serialNode.content();
        try {
            // X500Principal needs the full encoding, header included, hence encoded() rather than
            // content().
            issuer = new X500Principal(issuerNode.encoded()).getName();
        } catch (IllegalArgumentException e) {
            // A bad name is reported as IOException, like every other format error.
            throw new IOException("invalid issuer name: " + e.getMessage());
        }
    }

    /** A Name is a SEQUENCE of SETs (relative distinguished names). */
    private static boolean isName(Node node) throws IOException
    {
        Vector rdns = node.children(TAG_SEQUENCE);
        // An empty SEQUENCE is not taken as a Name.
        if (rdns.size() == 0) {
            return false;
        }
        for (int i = 0; i < rdns.size(); i++) {
            if (((Node)rdns.elementAt(i)).tag != TAG_SET) {
                return false;
            }
        }
        return true;
    }

    /**
     * One DER object: its tag, and where its header and its contents lie in the data.
     */
    private static class Node
    {
        /**
         * start is the first header byte, offset the first content byte and length the content
         * length. The object spans start to offset + length.
         */
        final byte[] data;
        final int tag;
        final int start;
        final int offset;
        final int length;

        /** Reads the header of the object at start; its end must not pass limit. */
        Node(byte[] data, int start, int limit) throws IOException
        {
            this.data = data;
            this.start = start;
            int pos = start;
            // Two bytes are the shortest header: one tag byte and one length byte.
            if (pos + 2 > limit) {
                throw new IOException("truncated DER data");
            }
            tag = data[pos++] & 0xff;
            // All five low bits set mean a multi-byte tag number, which this reader refuses.
            if ((tag & 0x1f) == 0x1f) {
                throw new IOException("unsupported DER tag");
            }
            int len = data[pos++] & 0xff;
            // In the long form, the low seven bits count the length bytes; at most three are
            // taken. Lengths thus stay below 16 MiB and pos + len cannot overflow. For example, 82
            // 01 f4 gives 500.
            if (len > 0x80) {
                int count = len & 0x7f;
                if (count > 3 || pos + count > limit) {
                    throw new IOException("invalid DER length");
                }
                len = 0;
                for (int i = 0; i < count; i++) {
                    len = (len << 8) | (data[pos++] & 0xff);
                }
            } else if (len == 0x80) {
                // 0x80 is the indefinite form, which DER does not allow.
                throw new IOException("indefinite length is not DER");
            }
            // Contents must end within the parent, so no child can run past its parent's end.
            if (pos + len > limit) {
                throw new IOException("truncated DER data");
            }
            offset = pos;
            length = len;
        }

        /** The objects inside this one, which must have the expected constructed tag. */
        Vector children(int expected) throws IOException
        {
            // Any other tag throws, so a layout mismatch fails as IOException rather than being
            // misread.
            if (tag != expected) {
                throw new IOException("unexpected DER tag " + Integer.toHexString(tag));
            }
            Vector nodes = new Vector();
            int pos = offset;
            // Each child starts where the previous one ended. Every step advances at least two
            // header bytes, so the loop always ends. An empty object gives an empty vector.
            while (pos < offset + length) {
                Node node = new Node(data, pos, offset + length);
                nodes.addElement(node);
                pos = node.offset + node.length;
            }
            return nodes;
        }

        byte[] content()
        {
            // A copy, so changing the result leaves the data unchanged.
            byte[] bytes = new byte[length];
            System.arraycopy(data, offset, bytes, 0, length);
            return bytes;
        }

        byte[] encoded()
        {
            // Header and contents together, as X500Principal needs.
            byte[] bytes = new byte[offset + length - start];
            System.arraycopy(data, start, bytes, 0, bytes.length);
            return bytes;
        }
    }
}
