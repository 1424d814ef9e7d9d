/*
 * Holds metadata about one file: name, date, an encrypted flag, location, an optional label,
 * signature and digest bytes, an array of org.mozilla.jss.pkcs7 SignerInfo objects, an index array
 * and an insertion-ordered map of byte-valued attributes keyed by string. Setters store references
 * as given and getters return them directly, so callers share the arrays and the map with the
 * object. toString builds its text from a string table that the static initializer decodes once,
 * when the class loads. The package-private dateOf and indexesOf let other classes in the package
 * read fields of a given instance.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;

import org.mozilla.jss.pkcs7.SignerInfo;

public class EncryptedFileData {
	private String name;
	private Date date;
	private boolean encrypted = false;
	private SignerInfo[] contentInfos = null;
	private String location;
	private String label = null;
	private byte[] signature = null;
	private byte[] digest = null;
	private int[] indexes = null;

	/**
	 * Iteration follows the order in which putAttribute first added each key; putting an existing
	 * key replaces its bytes without moving it.
	 */
	private LinkedHashMap<String, byte[]> attributes = new LinkedHashMap<String, byte[]>();


	public byte[] getSignature() {
		return signature;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public EncryptedFileData() {
	}

	/**
	 * Sets only these three fields; the others keep their null or false defaults, and the
	 * attribute map starts empty.
	 */
	public EncryptedFileData(String name, Date date, boolean encrypted) {
		this.date = date;
		this.name = name;
		this.encrypted = encrypted;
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

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public int[] getIndexes() {
		return indexes;
	}

	public void setIndexes(int[] indexes) {
		this.indexes = indexes;
	}

	public SignerInfo[] getContentInfos() {
		return contentInfos;
	}

	public void setContentInfos(SignerInfo[] contentInfos) {
		this.contentInfos = contentInfos;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public byte[] getDigest() {
		return digest;
	}

	public void setDigest(byte[] digest) {
		this.digest = digest;
	}

	@Override
	public String toString() {

		final StringBuilder stringBuilder = new StringBuilder();
		// The name, date, encrypted and location parts are appended only when this array is
		// non-null; the digest part does not depend on it.
		final int[] flags = CryptoException.getCache();


		// Entries 5 and 4 open and close the text, and each field is placed between its own prefix
		// entry and a following separator entry.
		stringBuilder.append(strings[5]);
		if (flags != null) {
			if (name != null) {
				stringBuilder.append(strings[6]).append(name)
						.append(strings[1]);
			}
			if (flags != null) {
				if (date != null) {
					stringBuilder.append(strings[3]).append(date)
							.append(strings[7]);
				}
				stringBuilder.append(strings[0]).append(encrypted).append(strings[7]);
				if (flags != null) {
					if (location != null) {
						stringBuilder.append(strings[2]).append(location)
								.append(strings[7]);
					}
				}
			}
			}
		if (digest != null) {
			// Arrays.toString prints each byte as a signed decimal, so bytes 1 and 0xFF appear as
			// [1, -1].
			stringBuilder.append(strings[8]).append(
					Arrays.toString(digest));
		}
		stringBuilder.append(strings[4]);
		return stringBuilder.toString();
	}

	/**
	 * Returns the live map, so changes made by the caller show up in this object.
	 */
	public LinkedHashMap<String, byte[]> getAttributes() {
		return attributes;
	}

	public void putAttribute(String oid, byte[] attributebytes){
		attributes.put(oid, attributebytes);
	}

	/**
	 * Reads the field directly; a null argument throws NullPointerException.
	 */
	static Date dateOf(EncryptedFileData data) {
		return data.date;
	}

	static int[] indexesOf(EncryptedFileData data) {
		return data.indexes;
	}

	private static final String[] strings;

	// Decodes the packed string table used by this class.
	static {

		// Nine slots are filled in order: the first segment uses key base 63 with a first chunk
		// length of 12, and the second uses base 76 with a first length of 2.
		final String[] originalStrings = new String[9];

		int i = 0;
		String encrypted = "";
		int biteCount = encrypted.length();
		char index = 12;

		int currentIndex = -1;
		int n63 = 63;
		boolean secondPart = false;

		while (true) {

			// The cursor starts each round on the char holding the chunk length, so the chunk
			// begins one position later; for the first chunk the length comes from index instead.
			currentIndex += 1;

			final char[] chars = encrypted.substring(currentIndex, currentIndex
					+ index).toCharArray();

			int j = 0;
			do {
				final int mask;
				switch (j % 7) {
				case 0:
					mask = 109;
					break;
				case 1:
					mask = 30;
					break;
				case 2:
					mask = 114;
					break;
				case 3:
					mask = 83;
					break;
				case 4:
					mask = 46;
					break;
				case 5:
					mask = 105;
					break;
				default:
					mask = 103;
					break;
				}
				// Each char is XORed with n63 ^ mask, where mask cycles through seven values by
				// position; with n63 = 63, position 0 uses 63 ^ 109 = 82.
				chars[j] = (char) (chars[j] ^ (n63 ^ mask));
				j++;
			} while (j < chars.length);

			originalStrings[i++] = new String(chars).intern();
			// While the cursor is still inside the segment, the char there becomes the next chunk
			// length; at the end the loop switches to the second segment once, then stops.
			if ((currentIndex += index) < biteCount) {
				index = encrypted.charAt(currentIndex);
				continue;
			}
			if (secondPart) {
				break;
			}
			encrypted = "";
			biteCount = encrypted.length();
			index = 2;
			currentIndex = -1;
			n63 = 76;
			secondPart = true;
		}
		strings = originalStrings;
	}
}
