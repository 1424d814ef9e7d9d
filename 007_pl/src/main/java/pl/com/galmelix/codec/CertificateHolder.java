/*
 * Wraps a parsed X.509 CRL and hands each overridden X509CRL method to it. It also adds an issuer
 * text taken from one extension and an ASN1Value side that writes the CRL's DER bytes. parseCrl is
 * the entry point: it creates a shared CertificateFactory on first use, parses the bytes, and
 * unwraps the optional extension. Type names, provider, extension OID and messages all come from
 * the table s, which the static initializer fills.
 */
package pl.com.galmelix.codec;


import pl.com.galmelix.asn1.ASN1Utils;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.transport.DataReader;

public class CertificateHolder extends X509CRL implements ASN1Value {

	/**
	 * Only parseCrl sets this, so a holder made with the no-arg constructor has nothing to hand
	 * the X509CRL calls to.
	 */
	X509CRL crl;

	private static CertificateFactory certFactory;

	private String issuerText;

	public static CertificateHolder parseCrl(byte[] crl) throws CRLException,
			CertificateException, InvalidBERException {

		// Created on the first call and then shared; if the provider in s[5] is not installed, it
		// falls back to looking up the type in s[1] with no provider named.
		if (certFactory == null) {
			try {
				certFactory = CertificateFactory.getInstance(s[0], s[5]);
			} catch (NoSuchProviderException e) {
				certFactory = CertificateFactory.getInstance(s[1]);
			}
		}

		CertificateHolder h = new CertificateHolder();
		h.crl = (X509CRL) certFactory
				.generateCRL(new ByteArrayInputStream(crl));

		// an optional extension wraps the value kept as issuer text
		byte[] extensionValue = h.crl
				.getExtensionValue(s[6]);

		// getExtensionValue returns the DER OCTET STRING wrapping the extension contents, so two
		// decodes are needed. For bytes 04 03 02 01 05 the outer contents are 02 01 05, an INTEGER
		// of 5, and issuerText becomes "5". Without the extension, issuerText stays null.
		if (extensionValue != null) {
			OCTET_STRING outer = (OCTET_STRING) ASN1Utils.decode(OCTET_STRING.getTemplate(), extensionValue);
			INTEGER inner = (INTEGER) ASN1Utils.decode(INTEGER.getTemplate(),
					outer.toByteArray());

			h.issuerText = inner.toString()
					.toString();

		}
		return h;
	}

	/**
	 * Decodes the issuer's DER name with the JSS Name template and returns its RFC 1485 string
	 * form.
	 */
	public String getIssuerName() throws InvalidBERException {
		byte[] issuerDN = crl.getIssuerX500Principal().getEncoded();
		org.mozilla.jss.pkix.primitive.Name name = (org.mozilla.jss.pkix.primitive.Name) org.mozilla.jss.asn1.ASN1Util
				.decode(org.mozilla.jss.pkix.primitive.Name.getTemplate(), issuerDN);
		return name.getRFC1485();
	}

	public byte[] getEncoded() throws CRLException {
		return crl.getEncoded();
	}

	public void verify(PublicKey publicKey) throws CRLException,
			NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		crl.verify(publicKey);
	}

	public void verify(PublicKey publicKey, String sigProvider) throws CRLException,
			NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		crl.verify(publicKey, sigProvider);
	}

	public int getVersion() {
		return crl.getVersion();
	}

	public Principal getIssuerDN() {
		return crl.getIssuerDN();
	}

	public Date getThisUpdate() {
		return crl.getThisUpdate();
	}

	public Date getNextUpdate() {
		return crl.getNextUpdate();
	}

	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
		return crl.getRevokedCertificate(serialNumber);
	}

	public Set getRevokedCertificates() {
		return crl.getRevokedCertificates();
	}

	public byte[] getTBSCertList() throws CRLException {
		return crl.getTBSCertList();
	}

	public byte[] getSignature() {
		return crl.getSignature();
	}

	public String getSigAlgName() {
		return crl.getSigAlgName();
	}

	public String getSigAlgOID() {
		return crl.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return crl.getSigAlgParams();
	}

	public String toString() {
		return crl.toString();
	}

	public boolean isRevoked(Certificate cert) {
		return crl.isRevoked(cert);
	}

	public boolean hasUnsupportedCriticalExtension() {
		return crl.hasUnsupportedCriticalExtension();
	}

	public Set getCriticalExtensionOIDs() {
		return crl.getCriticalExtensionOIDs();
	}

	public Set getNonCriticalExtensionOIDs() {
		return crl.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return crl.getExtensionValue(oid);
	}

	/**
	 * Null when the parsed CRL had no such extension.
	 */
	public String getIssuerText() {
		return issuerText;
	}

	private static final Tag typeTag = SEQUENCE.TAG;

	public Tag getTag() {
		return typeTag;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(typeTag,ostream);
	}

	public void encode(Tag tag, OutputStream ostream)
			throws IOException {
		// Only the universal SEQUENCE tag is accepted, because the bytes written are the CRL's own
		// DER encoding and already carry that tag.
		if (!tag.equals(typeTag))
			throw new IOException(s[3]);
		try {
			ostream.write(getEncoded());
		} catch (CRLException e) {
			throw new IOException(e.getMessage());
		}

	}

	public static void main(String[] args) throws Exception {
		// Reads a CRL from the path in s[2], parses it and prints the s[4] message.
		byte[] crlBytes = DataReader.readFromFile(s[2]);
		CertificateHolder c = new CertificateHolder();
		c = parseCrl(crlBytes);
		System.out.println(s[4]);
	}

	private static final String s[];
	// builds the string table from two packed, xor-masked sources
	static {
		String[] strings = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first chunk has a fixed length; each later chunk is preceded by one char giving its
		// length. Because position starts at -1 and is advanced before reading, with length 5 the
		// first chunk is chars 0 to 4, the length char sits at 5 and the next chunk starts at 6.
		int chunkLength = 5;
		int position = -1;
		int key = 56;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength)
					.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 96;
					break;
				case 2:
					mask = 113;
					break;
				case 3:
					mask = 50;
					break;
				case 4:
					mask = 91;
					break;
				case 5:
					mask = 11;
					break;
				default:
					mask = 17;
					break;
				}
				// Each char is XORed with key ^ mask, the mask cycling through seven values by
				// index; for key 56 at index 0 that is 56 ^ 55 = 15.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// Once the first source is used up, the loop restarts on the second with chunk length
			// 2 and key 110, and after the second it stops.
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 2;
			position = -1;
			key = 110;
			secondPart = true;
		}
		s = strings;
	}

}
