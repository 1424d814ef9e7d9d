/*
 * Holds the data for one certificate entry: alias, date, trust flag, a SignerInfo chain, subject,
 * friendly name, raw key bytes and attributes keyed by OID string. Setters keep the references
 * they are given, and getters return those same arrays and that same map, so callers share them. A
 * text table filled at class load supplies the fixed parts of toString, and dateOf gives the date
 * comparator direct access to the date.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;

import org.mozilla.jss.pkcs7.SignerInfo;

public class CertEntry {

	private String alias = null;

	private Date date;

	private boolean trusted = false;

	private SignerInfo[] certChain = null;

	private String subject;

	private String friendlyName = null;

	private byte[] privateKey = null;
	
	private byte[] publicKey = null;
	
	/**
	 * Keeps insertion order; putting an OID that is already present replaces its bytes but keeps
	 * its first position.
	 */
	private LinkedHashMap<String, byte[]> attributes = new LinkedHashMap<String, byte[]>();

	private static final String[] STRINGS;

	static {
		String[] strings = new String[9];
		// The second call starts writing at the index the first call returned, so both runs fill
		// one nine-slot table.
		int count = unpack("", 28, 92, strings, 0);
		unpack("", 10, 55, strings, count);
		STRINGS = strings;
	}

	// Decodes the length-prefixed, XOR-masked pieces of the packed text into target, starting at index.
	private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
		int[] mask = { 55, 59, 73, 65, 116, 28, 35 };
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int k = 0;
			do {
				chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
				k++;
			} while (k < chars.length);
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			// After the first piece, each piece is led by one char whose numeric value is its
			// length; a char of value 5 means the next five chars form one piece.
			length = packed.charAt(pos);
			pos++;
		}
	}

	public byte[] getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(byte[] privateKey) {
		this.privateKey = privateKey;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public CertEntry() {
	}

	public CertEntry(String alias, Date date, boolean trusted) {
		this.date = date;
		this.alias = alias;
		this.trusted = trusted;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isTrusted() {
		return trusted;
	}

	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}

	public SignerInfo[] getCertChain() {
		return certChain;
	}

	public void setCertChain(SignerInfo[] certChain) {
		this.certChain = certChain;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}
	
	/**
	 * Fixed pieces from the table frame each field. A null alias, date, subject or public key is
	 * left out, and the trust flag always appears. The friendly name, private key, chain and
	 * attributes never appear.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(STRINGS[0]);
		if (alias != null) {
			b.append(STRINGS[4]).append(alias).append(STRINGS[5]);
		}
		if (date != null) {
			b.append(STRINGS[7]).append(date).append(STRINGS[8]);
		}
		b.append(STRINGS[6]).append(trusted).append(STRINGS[8]);
		if (subject != null) {
			b.append(STRINGS[1]).append(subject).append(STRINGS[8]);
		}
		if (publicKey != null) {
			b.append(STRINGS[3]);
			b.append(Arrays.toString(publicKey));
		}
		b.append(STRINGS[2]);
		return b.toString();	
	}
	
	public LinkedHashMap<String, byte[]> getAttributes() {
		return attributes;
	}
	
	public void putAttribute(String oid, byte[] encoded) {
		attributes.put(oid, encoded);
	}
	
	static Date dateOf(CertEntry cert) {
		return cert.date;
	}

}
