/*
 * Wraps an X509CRL parsed from DER bytes and exposes it both as an X509CRL and as a JSS ASN1Value.
 * parse creates the CRL through a CertificateFactory kept in a static field and, when the CRL
 * carries the extension named by strings[1], stores that extension's INTEGER value as text. The
 * X509CRL methods overridden here each forward to the wrapped crl. encode writes the wrapped CRL's
 * own DER bytes unchanged.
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
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.transport.DataReader;

public class SingleResponseSource extends X509CRL implements ASN1Value {

	/**
	 * Set only by parse; every forwarding method dereferences it.
	 */
	X509CRL crl;

	/**
	 * Created on the first parse call with the type named by strings[4] and reused by later calls.
	 */
	private static CertificateFactory certFactory;

	/**
	 * Stays null when the parsed CRL lacks the extension.
	 */
	private String extensionText;

	private static final Tag tag;

	public static SingleResponseSource parse(final byte[] derEncodedObject)
			throws CRLException, CertificateException, InvalidBERException {
		SingleResponseSource response;

		response = new SingleResponseSource();
		if (certFactory == null) {
			certFactory = CertificateFactory.getInstance(strings[4]);
		}

		response.crl = (X509CRL) certFactory
				.generateCRL(new ByteArrayInputStream(derEncodedObject));

		// getExtensionValue returns the extension value still wrapped in a DER OCTET STRING, so
		// two decodes follow: first the OCTET STRING, then the INTEGER held in its contents.
		final byte[] extension = response.crl
				.getExtensionValue(strings[1]);

		if (extension != null) {

			OCTET_STRING OctetStringRoot;
			INTEGER certImportEntry;

			OctetStringRoot = (OCTET_STRING) ASN1Utils.decode(OCTET_STRING.getTemplate(),
					extension);

			certImportEntry = (INTEGER) ASN1Utils.decode(INTEGER.getTemplate(),
					OctetStringRoot.toByteArray());

			// INTEGER is a BigInteger, so toString gives decimal digits; a value of 42 becomes
			// "42".
			response.extensionText = certImportEntry.toString().toString();
		}

		return response;

	}

	/**
	 * Re-decodes the issuer's DER name with the JSS Name template and returns its RFC 1485 string
	 * form rather than the Principal text from getIssuerDN.
	 */
	public String getIssuerName() throws InvalidBERException {

		byte[] x500;
		Name x500Name;

		x500 = crl.getIssuerX500Principal().getEncoded();
		x500Name = (Name) org.mozilla.jss.asn1.ASN1Util.decode(
				Name.getTemplate(), x500);

		return x500Name.getRFC1485();

	}

	public byte[] getEncoded() throws CRLException {
		return crl.getEncoded();
	}

	public void verify(PublicKey key) throws CRLException,
			NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		crl.verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CRLException,
			NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		crl.verify(key, sigProvider);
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

	public String getExtensionText() {
		return extensionText;
	}

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode( tag, ostream);
	}

	/**
	 * Encoder method.
	 */
	@Override
	public void encode( Tag asn1Class,
			OutputStream ostream) throws IOException {

		// Only the universal SEQUENCE tag is accepted, because the bytes written are the complete
		// CRL encoding with its own outer tag, and no other tag can be put on them.
		if (asn1Class.equals(tag)) {
			try {
				ostream.write( getEncoded() );
			} catch (CRLException e) {
				// CRLException is not in ASN1Value.encode's signature, so it goes on as an
				// IOException with the same message.
				throw new IOException( e.getMessage() );
			}
		} else {
			throw new IOException(strings[2]);
		}
	}

	static private final String[] strings;

	static {
		// Fills the five strings from two blocks: the first part has length 2, and after each part
		// the next character gives the length of the following one; the second block starts at
		// length 17 with key 118. Each character is XOR-ed with the block key and a mask repeating
		// every seven positions.
		String encoded = "";
		int length = encoded.length();
		int start = 2;
		int counter = -1;
		int key = 93;
		int length2 = 0;
		boolean secondBlock = false;
		String[] strings1 = new String[5];
		for (;;) {
			counter += 1;
			String part = encoded.substring(counter, counter + start);
			char[] chars = part.toCharArray();
			int length3 = chars.length;
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 57;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 40;
					break;
				case 3:
					mask = 16;
					break;
				case 4:
					mask = 123;
					break;
				case 5:
					mask = 79;
					break;
				default:
					mask = 114;
					break;
				}
				chars[index] = ((char) (chars[index] ^ (key ^ mask)));

				index += 1;
			} while (index < length3);
			String string = new String(chars).intern();
			strings1[length2] = string;
			length2 += 1;
			counter += start;
			if (counter < length) {
				// the next character holds the length of the following part
				start = encoded.charAt(counter);
				continue;
			}
			if (secondBlock) {
				break;
			}
			encoded = "";
			length = encoded.length();
			start = 17;
			counter = -1;
			key = 118;
			secondBlock = true;
		}
		strings = strings1;

		// tag is a blank final, so this block holds its only assignment.
		certFactory = null;
		tag = SEQUENCE.TAG;
	}

	/**
	 * Reads the DER file named by strings[3], parses it and prints strings[0]; parse is static and
	 * builds its own instance, so s takes no part in it.
	 */
	public static void main(String[] args) throws Exception {
		String[] strings1;
		byte[] derEncodedObject;

		strings1 = strings;

		final String fname = strings1[3];

		derEncodedObject = DataReader.readFromFile(fname);

		SingleResponseSource s = new SingleResponseSource();

		s.parse(derEncodedObject);

		System.out.println(strings1[0]);

	}

}
