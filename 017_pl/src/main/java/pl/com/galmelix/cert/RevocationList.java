/*
 * Wraps a JDK X509CRL parsed from DER so it can also act as a JSS ASN1Value. parse builds the
 * delegate with a CertificateFactory that is created lazily and cached statically, and nearly
 * every X509CRL method forwards to that delegate. The class also decodes one extension's OCTET
 * STRING-wrapped INTEGER into issuerName and gives the issuer as an RFC 1485 string and the CRL
 * number as an INTEGER. It re-encodes by writing the delegate's DER bytes, and its constant
 * strings come from a table filled in the static initializer.
 */
package pl.com.galmelix.cert;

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
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.transport.DataReader;

public class RevocationList extends X509CRL implements ASN1Value {
	/**
	 * Set only by parse. On an instance made with the no-argument constructor, every forwarding
	 * method throws NullPointerException.
	 */
	X509CRL delegate;
	/**
	 * Shared by all calls to parse and created on first use, so it starts out null.
	 */
	private static CertificateFactory factory;
	private String issuerName;
	private static final Tag tag;
	private static final String[] strings;

	// Decodes the string table
	static {
		// Each pass turns a char array into a string by XORing every character with a key that
		// repeats every five positions (57, 4, 113, 50, 97 by position mod 5). The result is
		// interned and stored at the current index, and only the last pass assigns the final
		// static fields.
		String[] data = new String[5];
		String[] temp = data;
		int index = 0;
		int value_ = -1;
		String str = "";
		outer: while (true) {

			int cur = value_;
			char[] value = str.toCharArray();
			int cont = value.length;
			int saved = 0;
			char[] box = value;
			int entry = cont;
			int num = 0;
			if (cont > 1) {
				num = 1;
			}
			while (true) {
				if (num != 0) {
					if (entry <= saved) {
						break;
					}
					num = 0;
				} else {
					num = saved;
					char[] arr = box;
					while (true) {
						char c = arr[num];
						int indx = saved % 5;
						if (indx == 0) {
							cont = 57;
						} else {
							if (indx == 1) {
								cont = 4;
							} else {
								if (indx == 2) {
									cont = 113;
								} else {
									if (indx == 3)
										cont = 50;
									else
										cont = 97;
								}
							}
						}
						arr[num] = (char) (c ^ cont);
						saved++;
						if (entry != 0)
							break;
						arr = box;
						num = entry;
					}

					num = 1;
				}
			}
			String var = new String(box);
			var = var.intern();
			// value_ starts at -1, so the default case stores index 0 first. Cases 0 to 3 then
			// fill indices 1 to 4, and case 3 publishes the table and ends the loop.
			switch (cur) {
			case 0:
				temp[index] = var;
				temp = data;
				index = 2;
				value_ = 1;
				str = "";
				break;
			case 1:
				temp[index] = var;
				temp = data;
				index = 3;
				value_ = 2;
				str = "";
				break;
			case 2:
		 		temp[index] = var;
				temp = data;
				index = 4;
				value_ = 3;
				str = "";
				break;
			case 3:
				temp[index] = var;
				strings = data;
				factory = null;
				tag = SEQUENCE.TAG;
				break outer;
			default:
				temp[index] = var;
				temp = data;
				index = 1;
				value_ = 0;
				str = "";
			}
		}
	}

	public static RevocationList parse(byte[] der)
			throws CRLException, CertificateException, InvalidBERException {
		CertificateFactory cf = factory;
		if (!CertificateUtils.skipChecks) {
			if (cf == null) {
				// The factory type comes from strings[0], and once created the factory is reused
				// by every later parse.
				cf = CertificateFactory.getInstance(strings[0]);
				factory = cf;
			}
		} else {
			factory = cf;
		}
		RevocationList revList = new RevocationList();
		revList.delegate = (X509CRL) factory
				.generateCRL(new ByteArrayInputStream(der));
		// The extension value arrives as a DER OCTET STRING whose contents are a DER INTEGER, so
		// it is unwrapped twice. issuerName stays null when the extension is absent.
		byte[] extension = revList.delegate.getExtensionValue(strings[1]);
		if (extension != null) {
			OCTET_STRING value = (OCTET_STRING) ASN1Util.decode(
					OCTET_STRING.getTemplate(), extension);

			INTEGER name = (INTEGER) ASN1Util.decode(
					INTEGER.getTemplate(), value.toByteArray());

			revList.issuerName = name.toString().toString();
		}
		return revList;
	}

	public String decodeIssuer() throws InvalidBERException {
		// Re-decodes the DER of the issuer principal with JSS's Name template to get its RFC 1485
		// string form.
		byte[] lib = delegate.getIssuerX500Principal().getEncoded();
		Name dn = (Name) ASN1Util.decode(
				Name.getTemplate(), lib);
		return dn.getRFC1485();
	}

	public byte[] getEncoded() throws CRLException {
		return delegate.getEncoded();
	}

	public void verify(PublicKey publicKey) throws CRLException,
			NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		delegate.verify(publicKey);
	}

	public void verify(PublicKey publicKey, String sigProvider)
			throws CRLException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		delegate.verify(publicKey, sigProvider);
	}

	public int getVersion() {
		return delegate.getVersion();
	}

	public Principal getIssuerDN() {
		return delegate.getIssuerDN();
	}

	public Date getThisUpdate() {
		return delegate.getThisUpdate();
	}

	public Date getNextUpdate() {
		return delegate.getNextUpdate();
	}

	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
		return delegate.getRevokedCertificate(serialNumber);
	}

	public Set getRevokedCertificates() {
		return delegate.getRevokedCertificates();
	}

	public byte[] getTBSCertList() throws CRLException {
		return delegate.getTBSCertList();
	}

	public byte[] getSignature() {
		return delegate.getSignature();
	}

	public String getSigAlgName() {
		return delegate.getSigAlgName();
	}

	public String getSigAlgOID() {
		return delegate.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return delegate.getSigAlgParams();
	}

	public String toString() {
		return delegate.toString();
	}

	public boolean isRevoked(Certificate cert) {
		return delegate.isRevoked(cert);
	}

	public boolean hasUnsupportedCriticalExtension() {
		return delegate.hasUnsupportedCriticalExtension();
	}

	public Set getCriticalExtensionOIDs() {
		return delegate.getCriticalExtensionOIDs();
	}

	public Set getNonCriticalExtensionOIDs() {
		return delegate.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return delegate.getExtensionValue(oid);
	}

	/** The number the issuer gave this CRL (its CRL-number extension, 2.5.29.20), or null when it has none. */
	public BigInteger getCrlNumber() throws InvalidBERException {
		byte[] extension = delegate.getExtensionValue("2.5.29.20");
		if (extension == null) {
			return null;
		}
		// Uses the same two-step unwrap as parse, and the returned JSS INTEGER is itself a
		// BigInteger.
		OCTET_STRING value = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), extension);
		return (INTEGER) ASN1Util.decode(INTEGER.getTemplate(), value.toByteArray());
	}

	public String getIssuerName() {
		return issuerName;
	}

	public Tag getTag() {
		return tag;
	}

	public void encode(OutputStream outs) throws IOException {
		encode(tag, outs);
	}

	public void encode(Tag tag, OutputStream outs) throws IOException {
		// Only the SEQUENCE tag is accepted, because the bytes written are the delegate's full DER
		// encoding with its own tag. Any other tag raises an IOException.
		if (!tag.equals(RevocationList.tag)) {
			throw new IOException(strings[2]);
		}
		try {
			outs.write(getEncoded());
		} catch (CRLException e) {
			// Only the message of the CRLException is carried into the IOException.
			throw new IOException(e.getMessage());
		}
	}

	public static void main(String[] args) throws Exception {
		// Reads the file named by strings[4], parses it and prints strings[3]. The object from new
		// RevocationList() is discarded.
		byte[] arr = DataReader.readFromFile(strings[4]);
		new RevocationList();
		parse(arr);
		System.out.println(strings[3]);
	}
}
