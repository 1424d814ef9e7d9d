/*
 * Adapts a parsed X.509 CRL to both the java.security X509CRL API and the JSS ASN1Value interface.
 * parse builds the wrapped CRL with the class-wide CertificateFactory set up in the static
 * initializer, then unwraps one extension into a decimal CRL number string. The X509CRL methods
 * forward to the wrapped CRL, and encode writes its DER bytes directly. The static initializer
 * fills the string table that holds the extension OID, provider names and messages.
 */
package pl.com.galmelix.encoding;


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
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.primitive.Name;

public class SignerInfo extends X509CRL implements ASN1Value {

	/**
	 * Assigned only by parse; every delegating method below dereferences it.
	 */
	private X509CRL crl;

	private static CertificateFactory certFactory;
	/**
	 * Stays null when the CRL carries no extension under strings[0].
	 */
	private String crlNumber;

	public static SignerInfo parse(byte[] rawCrl) throws CRLException, CertificateException, InvalidBERException {
		SignerInfo ret = new SignerInfo();
		ret.crl = (X509CRL) certFactory.generateCRL(new ByteArrayInputStream(rawCrl));
		ret.crl.getEncoded();
		// getExtensionValue returns the value wrapped in a DER OCTET STRING. It is unwrapped once
		// with the OCTET_STRING template, the inner bytes are decoded as an INTEGER, and its
		// toString gives the decimal number.
		byte[] extnValue = ret.crl.getExtensionValue(strings[0]);
		if (extnValue != null) {
			OCTET_STRING extn = (OCTET_STRING) ASN1Utils.decode(OCTET_STRING.getTemplate(), extnValue);
			ret.crlNumber = ((INTEGER) ASN1Utils.decode(INTEGER.getTemplate(), extn.toByteArray()))
					.toString();
		}
		return ret;
	}

	public String getIssuer() throws InvalidBERException {
		// The issuer principal's DER encoding is decoded again as a JSS Name so that NameStrings
		// can render it.
		byte[] rawPrincipal = crl.getIssuerX500Principal().getEncoded();
		return NameStrings.text(((Name) ASN1Util.decode(Name.getTemplate(), rawPrincipal)));
	}

	@Override
	public byte[] getEncoded() throws CRLException {
		return crl.getEncoded();
	}

	@Override
	public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		crl.verify(key);
	}

	@Override
	public void verify(PublicKey key, String sigProvider) throws CRLException,
			NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException,
			SignatureException {
		crl.verify(key, sigProvider);
	}

	@Override
	public int getVersion() {
		return crl.getVersion();
	}

	@Override
	public Principal getIssuerDN() {
		return crl.getIssuerDN();
	}

	@Override
	public Date getThisUpdate() {
		return crl.getThisUpdate();
	}

	@Override
	public Date getNextUpdate() {
		return crl.getNextUpdate();
	}

	@Override
	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
		return crl.getRevokedCertificate(serialNumber);
	}

	@Override
	public Set getRevokedCertificates() {
		return crl.getRevokedCertificates();
	}

	@Override
	public byte[] getTBSCertList() throws CRLException {
		return crl.getTBSCertList();
	}

	@Override
	public byte[] getSignature() {
		return crl.getSignature();
	}

	@Override
	public String getSigAlgName() {
		return crl.getSigAlgName();
	}

	@Override
	public String getSigAlgOID() {
		return crl.getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		return crl.getSigAlgParams();
	}

	@Override
	public String toString() {
		return crl.toString();
	}

	@Override
	public boolean isRevoked(Certificate cert) {
		return crl.isRevoked(cert);
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return crl.hasUnsupportedCriticalExtension();
	}

	@Override
	public Set getCriticalExtensionOIDs() {
		return crl.getCriticalExtensionOIDs();
	}

	@Override
	public Set getNonCriticalExtensionOIDs() {
		return crl.getNonCriticalExtensionOIDs();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return crl.getExtensionValue(oid);
	}

	public String getCrlNumber() {
		return crlNumber;
	}

	public GeneralizedTime toAsn1() {
		return ASN1Utils.encode(crl);
	}

	private static final Tag tag;

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(tag, ostream);
	}

	/**
	 * The parameter tag shadows the static field, so the check compares the caller's tag with
	 * SEQUENCE.TAG. Any other tag raises an IOException, and a CRLException from getEncoded is
	 * rewrapped, keeping only its message.
	 */
	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		// nothing is written while the control flag is cleared
		if (ControlState.activeFlag() == 0) {
			return;
		}
		if (!tag.equals(SignerInfo.tag)) {
			throw new IOException(strings[4]);
		}

		try {
			ostream.write(getEncoded());
		} catch (CRLException exc) {
			throw new IOException(exc.getMessage());
		}
	}

	private static final String[] strings;
	static {
		// decodes the string table, chunk by chunk, from two encoded blocks
		String[] decoded = new String[7];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		int chunkLength = 9;
		int pos = -1;
		int key = 123;
		boolean lastBlock = false;
		while (true) {
			pos += 1;
			String chunk = blob.substring(pos, pos + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ ((index % 7) == 0 ? 79 : (index % 7) == 1 ? 6
						: (index % 7) == 2 ? 73 : (index % 7) == 3 ? 15 : (index % 7) == 4 ? 126
						: (index % 7) == 5 ? 87 : 84)));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// Within a block, the character after each chunk gives the length of the next chunk.
			// When a block runs out, the loop either ends or switches to the second block with its
			// own key and first chunk length.
			if (pos < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			blob = "";
			blobLength = blob.length();
			chunkLength = 23;
			pos = -1;
			key = 42;
			lastBlock = true;
		}
		strings = decoded;

		certFactory = null;
		try {
			// BouncyCastle is registered only when no provider is found under the name in
			// strings[1]. A failure is printed to standard error and does not stop class
			// initialization.
			if (Security.getProvider(strings[1]) == null) {
				Security.addProvider(new BouncyCastleProvider());
			}
		} catch (Exception exc) {
			System.err.println(strings[5] + exc.getMessage());
		}
		try {
			// If the type and provider in strings[2] and strings[3] are unavailable, the default
			// providers are tried with the type in strings[6]. If that also fails, the stack trace
			// is printed and certFactory stays null.
			certFactory = CertificateFactory.getInstance(strings[2], strings[3]);
		} catch (NoSuchProviderException | CertificateException exc) {
			try {
				certFactory = CertificateFactory.getInstance(strings[6]);
			} catch (CertificateException fallbackExc) {
				fallbackExc.printStackTrace();
			}
		}
		// tag is assigned last, after the factory setup, and is always SEQUENCE.TAG, which getTag
		// returns.
		tag = SEQUENCE.TAG;
	}

}
