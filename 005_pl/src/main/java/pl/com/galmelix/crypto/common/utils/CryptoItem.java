/*
 * Mutable holder for an item's descriptive fields, signer infos, byte payloads, version numbers
 * and an insertion-ordered map of named byte attributes. The comparators in this package read date
 * and version through the package-private dateOf and versionOf rather than the public getters.
 * toString builds its summary from a label table that the static initializer fills once, when the
 * class loads.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;

import org.mozilla.jss.pkcs7.SignerInfo;

public class CryptoItem {
	private String name;
	private Date date;
	private boolean enabled = false;
	private SignerInfo certificates[] = null;

	private String subject;
	private String alias = null;

	private byte[] data = null;
	private byte[] encoded = null;

	/**
	 * CryptoItemVersionComparator reads elements 0 and 1 of this array, so a non-null version
	 * needs at least two entries before items are compared.
	 */
	private int[] version = null;

	/**
	 * Keeps insertion order; calling putAttribute with an existing key replaces its value but
	 * leaves the key in its original position.
	 */
	private LinkedHashMap<String, byte[]> attributes;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public CryptoItem() {
		attributes = new LinkedHashMap<>();
	}

	public CryptoItem(String name, Date date, boolean enabled) {
		// Chains to the no-arg constructor so the attributes map is created; without that call,
		// putAttribute would throw NullPointerException.
		this();
		this.date = date;
		this.name = name;
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int[] getVersion() {
		return version;
	}

	public void setVersion(int[] version) {
		this.version = version;
	}

	public SignerInfo[] getCertificates() {
		return certificates;
	}

	public void setCertificates(SignerInfo[] certificates) {
		this.certificates = certificates;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public byte[] getEncoded() {
		return encoded;
	}

	public void setEncoded(byte[] encoded) {
		this.encoded = encoded;
	}

	@Override
	public String toString() {
		// Null fields are left out entirely, while enabled is always printed; encoded bytes appear
		// as a signed decimal list from Arrays.toString, for example [1, -2].
		StringBuilder buff = new StringBuilder();
		buff.append(labels[0]);
		if (name != null) {
			buff.append(labels[1]);
			buff.append(name);
			buff.append(labels[6]);
		}
		if (date != null) {
			buff.append(labels[7]);
			buff.append(date);
			buff.append(labels[5]);
		}

		buff.append(labels[2]);
		buff.append(enabled);
		buff.append(labels[5]);

		if (subject != null) {
			buff.append(labels[3]);
			buff.append(subject);
			buff.append(labels[5]);
		}

		if (encoded != null) {
			buff.append(labels[4]);
			buff.append(Arrays.toString(encoded));
		}
		buff.append(labels[8]);
		return buff.toString();
	}

	public LinkedHashMap<String, byte[]> getAttributes() {
		return attributes;
	}

	public void putAttribute(String key, byte[] value) {
		this.attributes.put(key, value);
	}

	/**
	 * Nine strings indexed by toString: 0 and 8 wrap the output, 1 to 4 and 7 introduce fields,
	 * and 5 and 6 follow them.
	 */
	private static final String[] labels;

	static {
		// Decodes the packed label table.
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u001c';
		int pos = -1;
		int key = 7;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 112;
					break;
				case 1:
					mask = 121;
					break;
				case 2:
					mask = 47;
					break;
				case 3:
					mask = 8;
					break;
				case 4:
					mask = 94;
					break;
				case 5:
					mask = 94;
					break;
				default:
					mask = 118;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\n';
			pos = -1;
			key = 11;
			lastPart = true;
		}
		labels = decoded;
	}

	/**
	 * Package-private direct field read used by CryptoItemDateComparator; there is no null check,
	 * so a null item throws NullPointerException.
	 */
	static Date dateOf(CryptoItem cryptoItem) {
		return cryptoItem.date;
	}

	static int[] versionOf(CryptoItem cryptoItem) {
		return cryptoItem.version;
	}

}
