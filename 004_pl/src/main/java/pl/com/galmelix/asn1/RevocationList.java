/*
 * Wraps a java.security X509CRL parsed from DER so it can be used both through the standard
 * X509CRL API and as a JSS ASN1Value. The static initializer runs first: it rebuilds the masked
 * texts into lookupStrings, registers Bouncy Castle when a provider looked up by name is missing,
 * and sets up one shared CertificateFactory. parse uses that factory to build an instance, and
 * every X509CRL method then forwards to the wrapped crl. Encoding writes that CRL's own DER bytes
 * unchanged.
 */
package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.Name;

/**
 * X509CRL wrapper that delegates to a parsed CRL and can also be encoded as an ASN.1 value.
 *
 */
public class RevocationList extends X509CRL implements ASN1Value {

	/**
	 * The parsed CRL that every X509CRL method forwards to; only parse assigns it.
	 */
	private X509CRL crl;

	/**
	 * Shared by all parse calls; set once by the static initializer and left null if both lookups
	 * there fail.
	 */
	private static CertificateFactory certFactory;

	/**
	 * Seven texts, identified by how they are used: a provider name at 0, an extension OID at 1,
	 * the factory provider and type at 2 and 3, a fallback type at 4, and error texts at 5 and 6.
	 */
	private static final String[] lookupStrings;

	static {
		String[] decoded = new String[7];
		// The first call fills slots from 0 and returns the next free index, so the second call
		// appends right after it; together they must not produce more than seven chunks.
		int count = unpack("", 2, 64, decoded, 0);
		unpack("", 15, 23, decoded, count);
		lookupStrings = decoded;
		try {
			// Bouncy Castle is added only when no provider is found under the name at index 0, so
			// it is never registered twice.
			if (Security.getProvider(lookupStrings[0]) == null) {
				Security.addProvider(new BouncyCastleProvider());
			}
		} catch (Exception ex) {
			// A failure here is only reported, and the factory lookup below still runs.
			System.err.println(lookupStrings[6] + ex.getMessage());
            }
		try {
			// Prefers the named provider; if it is missing or lacks the type, the fallback asks
			// any installed provider for the type at index 4.
			certFactory = CertificateFactory.getInstance(lookupStrings[3], lookupStrings[2]);
		} catch (NoSuchProviderException | CertificateException ex) {
                    try {
                        certFactory = CertificateFactory.getInstance(lookupStrings[4]);
                    } catch (CertificateException ex1) {
                        // With both lookups failed, certFactory stays null.
                        ex1.printStackTrace();
                    }
                }
	}

	/**
	 * Unpacks masked chunks of text. The first chunk's length is given; every later chunk is
	 * preceded by a character holding its length.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] out, int index) {
		// Each character is XORed with key ^ mask[k % 7], with k restarting at 0 for every chunk;
		// for example, with key 2 the first character of a chunk is XORed with 2 ^ 30 = 28.
		int[] mask = {30, 43, 25, 51, 20, 53, 17};
		int pos = 0;
		int length = firstLength;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
			}
			out[index++] = new String(chars).intern();
			pos += length;
			// Decoding ends once a chunk reaches the end of the text, and the index returned is
			// the next free slot in out.
			if (pos >= packed.length()) {
				return index;
			}
			// For firstLength 2, characters 0 and 1 form the first chunk, character 2 gives the
			// next length n, and characters 3 through 2 + n follow; pos++ skips the length
			// character.
			length = packed.charAt(pos++);
		}
	}

    /**
     * Decimal text of the INTEGER inside the extension that parse reads; it stays null when the
     * CRL lacks that extension.
     */
    private String issuerName;

	/**
	 * Parses a DER-encoded CRL.
	 *
	 * @param der encoded CRL
	 * @return the wrapped CRL
	 * @throws CRLException
	 * @throws CertificateException
	 * @throws InvalidBERException
	 */
	public static RevocationList parse(byte[] der) throws CRLException, CertificateException, InvalidBERException {
		// Uses the implicit no-argument constructor, then fills crl and issuerName directly.
		RevocationList result = new RevocationList();
		result.crl = (X509CRL) certFactory.generateCRL(new ByteArrayInputStream(der));
		// fails early if the CRL cannot be encoded
		result.crl.getEncoded();
		// getExtensionValue returns the extension value still wrapped in a DER OCTET STRING, so
		// two decodes follow: one unwraps it and one reads the INTEGER inside.
		byte[] extensionValue = result.crl.getExtensionValue(lookupStrings[1]);
		if (extensionValue != null) {
			OCTET_STRING ext = (OCTET_STRING) ASN1Utils.decode(OCTET_STRING.getTemplate(), extensionValue);
			INTEGER name = (INTEGER) ASN1Utils.decode(INTEGER.getTemplate(), ext.toByteArray());
			result.issuerName = name.toString();
		}
		return result;
	}

	/**
	 * getIssuerRfc2253.
	 *
	 * @return {@link java.lang.String} object.
	 * @throws InvalidBERException if any.
	 */
	public String getIssuerRfc2253() throws InvalidBERException {
		// Re-parses the issuer's DER with the JSS Name template to produce its RFC 2253 form
		// through JSS rather than through the JDK principal.
		byte[] der = crl.getIssuerX500Principal().getEncoded();
		return ((Name) ASN1Util.decode(Name.getTemplate(), der)).getRFC2253();
	}

	/** {@inheritDoc} */
	@Override
	public byte[] getEncoded() throws CRLException {
		// These are the same bytes that encode writes.
		return crl.getEncoded();
	}

	/** {@inheritDoc} */
	@Override
	public void verify(PublicKey key)
			throws CRLException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
		crl.verify(key);
	}

	/** {@inheritDoc} */
	@Override
	public void verify(PublicKey key, String sigProvider)
			throws CRLException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
		crl.verify(key, sigProvider);
	}

	/** {@inheritDoc} */
	@Override
	public int getVersion() {
		return crl.getVersion();
	}

	/** {@inheritDoc} */
	@Override
	public Principal getIssuerDN() {
		return crl.getIssuerDN();
	}

	/** {@inheritDoc} */
	@Override
	public Date getThisUpdate() {
		return crl.getThisUpdate();
	}

	/** {@inheritDoc} */
	@Override
	public Date getNextUpdate() {
		return crl.getNextUpdate();
	}

	/** {@inheritDoc} */
	@Override
	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
		return crl.getRevokedCertificate(serialNumber);
	}

	/** {@inheritDoc} */
	@Override
	public Set getRevokedCertificates() {
		return crl.getRevokedCertificates();
	}

	/** {@inheritDoc} */
	@Override
	public byte[] getTBSCertList() throws CRLException {
		return crl.getTBSCertList();
	}

	/** {@inheritDoc} */
	@Override
	public byte[] getSignature() {
		return crl.getSignature();
	}

	/** {@inheritDoc} */
	@Override
	public String getSigAlgName() {
		return crl.getSigAlgName();
	}

	/** {@inheritDoc} */
	@Override
	public String getSigAlgOID() {
		return crl.getSigAlgOID();
	}

	/** {@inheritDoc} */
	@Override
	public byte[] getSigAlgParams() {
		return crl.getSigAlgParams();
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return crl.toString();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isRevoked(java.security.cert.Certificate cert) {
		return crl.isRevoked(cert);
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return crl.hasUnsupportedCriticalExtension();
	}

	/** {@inheritDoc} */
	@Override
	public Set getCriticalExtensionOIDs() {
		return crl.getCriticalExtensionOIDs();
	}

	/** {@inheritDoc} */
	@Override
	public Set getNonCriticalExtensionOIDs() {
		return crl.getNonCriticalExtensionOIDs();
	}

	/** {@inheritDoc} */
	@Override
	public byte[] getExtensionValue(String oid) {
		return crl.getExtensionValue(oid);
	}

	/**
	 * Null unless parse found the extension.
	 */
	public String getIssuerName() {
		return issuerName;
	}

	public GeneralizedTime getAsn1Crl() {
		return ASN1Utils.toAsn1(this.crl);
	}

    private static final Tag crlTag = SEQUENCE.TAG;

    /**
     * getTag.
     *
     * @return a {@link org.mozilla.jss.asn1.Tag} object.
     */
    @Override
    public Tag getTag() {
        return crlTag;
    }

    /**
     * encode.
     *
     * @param ostream a {@link java.io.OutputStream} object.
     * @throws java.io.IOException if any.
     */
    @Override
    public void encode( OutputStream ostream)  throws IOException {
        encode(crlTag, ostream);
    }


	/** {@inheritDoc} */
	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		// The CRL's DER already carries its own SEQUENCE tag and length, so any other tag, such as
		// an implicit one, is refused rather than silently dropped.
		if (!tag.equals(crlTag))
			throw new IOException(lookupStrings[5]);
		try {
			ostream.write(getEncoded());
		} catch (CRLException ex) {
			// Only the message survives; the CRLException is not attached as the cause.
			throw new IOException(ex.getMessage());
		}
	}
}
