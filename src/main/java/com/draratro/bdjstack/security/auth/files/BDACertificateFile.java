/*
 * Reads an issuer name and a serial number from ASN.1 input at construction, then gets a set of
 * X.509 certificates from a signature block through readJar. getLeafCertificate picks the
 * certificate that matches the stored issuer and serial and whose O= subject part ends in a hex
 * number equal to the target. getPublicKey and getRootCertificate both start from that leaf. Any
 * method that searches certificates needs readJar to have filled the array first.
 */
package com.draratro.bdjstack.security.auth.files;

import com.draratro.bdjstack.security.auth.AuthenticationException;
import com.draratro.bdjstack.security.util.ASN1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

public class BDACertificateFile
{
    public BDACertificateFile(InputStream in)
        throws AuthenticationException
    {
        init(in);
    }

    public void readJar(InputStream in)
    {
        try {
            ASN1 asn1 = new ASN1();
            asn1.decode(in);
    
            // The certificate bytes from the ASN.1 block can hold several certificates, and the
            // factory returns all of them.
            byte signature[] = asn1.getCertificate();
            
            CertificateFactory cf = null;
            try {
                cf = CertificateFactory.getInstance("X.509");
            } catch (CertificateException ce) {
            }
            Collection c = null;
            
            ByteArrayInputStream inStream = new ByteArrayInputStream(signature);
            c = cf.generateCertificates(inStream);
            inStream.close();
            inStream = null;
            
            // This replaces any earlier array. An exception raised before this point is printed
            // and swallowed, so the earlier array stays in place.
            certificates = new X509Certificate[c.size()];
            Iterator i = c.iterator();
            int index = 0;
            while(i.hasNext())
            {
                certificates[index] = (X509Certificate)i.next();
                index++;
            }
        } catch (Exception e) {
            java.lang.System.err.println("exception caught while reading signature block file.");
            e.printStackTrace();
        }
    }
    
    public PublicKey getPublicKey(int target)
    {
        // Null when no certificate matches the target.
        PublicKey key = null;
        X509Certificate cer = getLeafCertificate(target);
        if (cer != null)
        {
            key = cer.getPublicKey();
        }
        return key;
    }

    public Certificate getRootCertificate(int target)
    {
        X509Certificate next = null;
        X509Certificate issuer = null;
        X509Certificate last = null;
        next = getLeafCertificate(target);
        if (next == null)
        {
            return null;
        }
        // walk up the chain until a self-signed certificate is found
        do {
            last = next;
            issuer = searchBySubject(last.getIssuerDN());
            if (issuer == null)
            {
                return null;
            }
            next = issuer;
        } while (!issuer.getIssuerDN().equals(issuer.getSubjectDN()));
        return issuer;
    }

    private X509Certificate searchBySubject(Principal principal)
    {
        X509Certificate result = null;
        // When several certificates share a subject, the first one wins.
        for (int i = 0; i < certificates.length; ++i)
        {
            if (certificates[i].getSubjectDN().equals(principal) == true)
            {
                result = certificates[i];
                break;
            }
        }
        return result;
    }

    public X509Certificate getLeafCertificate(int target)
    {
        X509Certificate leaf = null;
        
        try {
            for (int i = 0; i < certificates.length; ++i) {
                // Each certificate is decoded again in the same ASN1(true) mode that parse uses,
                // so the issuer strings compare alike; a prefix match is enough.
                ASN1 asn1 = new ASN1(true);
                asn1.decode(certificates[i].getEncoded());
                // BigInteger reads the stored serial bytes as big-endian two's complement before
                // comparing.
                if(asn1.getIssuer().startsWith(issuer) && certificates[i].getSerialNumber().equals(new java.math.BigInteger(certificateSerial))) {
                    String subject_name = certificates[i].getSubjectDN().getName();
                    StringTokenizer st = new StringTokenizer(subject_name, ",");
                    while(st.hasMoreTokens()) {
                        String mainrec = st.nextToken();
                        String prefix = "O=";
                        // The subject is split on commas; an organization part with no leading
                        // space or with one leading space is accepted.
                        if (mainrec.startsWith(prefix) || mainrec.startsWith(" O=")) {
                            int index = mainrec.lastIndexOf(".");
                            if (index != -1) {
                                String hexSuffix = mainrec.substring(index + 1);
                                // The text after the last dot is read as hex and cast to int, so
                                // "O=x.0f" gives 15. Text that isn't hex throws and ends the whole
                                // search through the catch below.
                                int targetinc = (int)Long.parseLong(hexSuffix, 16);
                                if (targetinc == target)
                                {
                                    // There is no break, so the last matching certificate wins.
                                    leaf = certificates[i];
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception se)
        {
            se.printStackTrace();
        }
        
        return leaf;
    }
    
	public X509Certificate[] getCertificates()
	{
		// Returns a new array that holds the same certificate objects, so callers can't replace
		// entries in the internal array.
		int len = certificates.length;
		X509Certificate certs[] = new X509Certificate[len];
		for (int i = 0; i < len; ++i)
		{
			certs[i] = certificates[i];
		}
		return certs;
	}	

	public X509Certificate getCertificate(final Principal subject)
	{
		if (subject == null)
		{
			return null;
		}

		for (int i = 0; i < certificates.length; ++i)
		{
			if (subject.equals(certificates[i].getSubjectDN()))
			{
				return certificates[i];
			}
		}
		return null;
	}   
	
	public boolean contains(final X509Certificate certificate)
	{
		if (certificate == null)
		{
			return false;
		}
		
		for (int i = 0; i < certificates.length; ++i)
		{
			if (certificate.equals(certificates[i]) == true)
			{
				return true;
			}
		}
		return false;
	}

    private void init(InputStream in) throws AuthenticationException
    {
        try 
        {
            parse(in);
        }
        catch (IOException ioe)
        {
            // An IOException from parsing is wrapped so that the constructor reports only
            // AuthenticationException.
            throw new AuthenticationException("Can't read certchainfileid file: " + ioe);
        }
    }

    private void parse(InputStream in)
        throws AuthenticationException,
               IOException
    {
        ASN1 asn1 = new ASN1(true);
        asn1.decode(in);
        issuer = asn1.getIssuer();
        certificateSerial = asn1.getCertificateSerial();
    }

    /**
     * Serial bytes and issuer text taken from the constructor's input, which getLeafCertificate
     * matches against.
     */
    private byte[] certificateSerial;
    private String issuer;
    private X509Certificate certificates[];
}
