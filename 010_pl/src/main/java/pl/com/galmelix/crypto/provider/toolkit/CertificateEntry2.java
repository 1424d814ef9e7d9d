/*
 * Holds the fields of one certificate as a CertificateEntry of certificate type; each setter
 * stores its argument as given and each getter returns it, with no checks or links between fields.
 * toString joins the entry type, encoded form, subject and inherited text, separated by strings
 * from a four-slot table that the static initializer builds once when the class loads.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.util.Date;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

public class CertificateEntry2 extends CertificateEntry {
	private String subject = null;
	private String fingerprint = null;
	private KeyCertInfo certInfo;
	private String encoded;
	private String serial = null;
	private Date notBefore;
	private Date notAfter;
	private String issuer;
	private String algorithm;
	private String signature;
	/**
	 * Version starts at 0, location at an empty string and both flags at false; setRoot and
	 * setSelfSigned are independent, so neither implies the other.
	 */
	private int version = 0;
	private String location = "";
	private boolean root = false;
	private boolean selfSigned = false;

	public CertificateEntry2() {
		type = ItemType.CERTIFICATE_TYPE;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public KeyCertInfo getCertInfo() {
		return certInfo;
	}

	public void setCertInfo(KeyCertInfo info) {
		this.certInfo = info;
	}

	public String getEncoded() {
		return encoded;
	}

	public void setEncoded(String encoded) {
		this.encoded = encoded;
	}

	@Override
	public String toString() {
		// Output order is type, labels[3], encoded, labels[1], labels[0], subject, then labels[2]
		// followed by getText(); a null encoded value or subject is appended as the text null.
		StringBuilder sb = new StringBuilder();
		sb.append(getType().toString());
		sb.append(labels[3]);
		sb.append(encoded);
		sb.append(labels[1]);
		sb.append(labels[0]);
		sb.append(getSubject());
		sb.append(labels[2] + getText());
		return sb.toString();
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

	public Date getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	public int getVersion() {
		return version;
	}
	
	public void setVersion(int v) {
		this.version = v;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public boolean isRoot() {
		return root;
	}

	public boolean isSelfSigned() {
		return selfSigned;
	}
	
	public void setRoot(boolean root) {
		this.root = root;
	}

	public void setSelfSigned(boolean selfSigned) {
		this.selfSigned = selfSigned;
	}

	private static final String[] labels;
	static {
		String[] ss = new String[4];
		int ib = 0;
		// two packed strings, each made of length-prefixed segments
		String packed = "";
		int length = packed.length();
		char delim = '\t';
		// pos starts at -1 so the first increment lands on 0, and the first segment's length comes
		// from the initial delim, not from the packed string.
		int pos = -1;
		int start = 122;
		boolean last = false;

		while (true) {
			pos++;
			// Takes the next delim characters as one segment; after it, pos + delim points at the
			// character that holds the following segment's length.
			char[] buf = packed.substring(pos, pos + delim).toCharArray();
			int ic = 0;

			// the first character is decoded before the length is checked
			do {
				char c = buf[ic];
				// Each character is XORed with start and then with one of seven constants picked
				// by its index mod 7, so the same stored character decodes differently at
				// different positions.
				c ^= start;

				switch (ic % 7) {
				case 0:
					buf[ic] = (char) (c ^ 125);
					break;
				case 1:
					buf[ic] = (char) (c ^ 119);
					break;
				case 2:
					buf[ic] = (char) (c ^ 120);
					break;
				case 3:
					buf[ic] = (char) (c ^ 109);
					break;
				case 4:
					buf[ic] = (char) (c ^ 3);
					break;
				case 5:
					buf[ic] = (char) (c ^ 46);
					break;
				default:
					buf[ic] = (char) (c ^ 59);
					break;
				}
				ic++;
			} while (ic < buf.length);

			ss[ib++] = new String(buf).intern();
			// If characters remain, the one at pos is the next length, and the pos++ at the top of
			// the loop steps past it.
			if ((pos += delim) < length) {
				delim = packed.charAt(pos);
				continue;
			}
			if (last) {
				break;
			}
			// The first string is used up, so decoding moves to the second with its own start key
			// and first length; last lets this switch run only once, so the next time the end is
			// reached the loop stops.
			packed = "";
			length = packed.length();
			delim = '\t';
			pos = -1;
			start = 75;
			last = true;
		}
		labels = ss;
	}
}
