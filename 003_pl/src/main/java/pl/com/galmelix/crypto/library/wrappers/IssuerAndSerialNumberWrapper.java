/*
 * Holds an issuer name and a serial number and renders them through toString, using two fixed
 * strings decoded once into a static table.
 */
package pl.com.galmelix.crypto.library.wrappers;

public class IssuerAndSerialNumberWrapper {

	private String issuer = null;
	/**
	 * Starts as an empty string while issuer starts as null, so toString prints the issuer as
	 * "null" until it is set.
	 */
	private String serialNumber = "";

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	@Override
	public String toString() {
		// Issuer and serial number are placed after entries 0 and 1 of the table respectively.
		return new StringBuilder().append(STRINGS[0]).append(issuer).append(STRINGS[1]).append(serialNumber)
			.toString();
	}

	private static final String[] STRINGS;

	// Builds the string table from an encoded segment; each chunk after the first
	// is prefixed by a char holding its length.
	static {
		// Two slots, filled from one segment whose first chunk is 8 chars long.
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 8;
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(encoded.substring(pos, pos + chunkLength));
			if ((pos += chunkLength) >= length) {
				break;
			}
			chunkLength = encoded.charAt(pos);
		}
		STRINGS = decoded;
	}

	private static String decode(String chunk) {
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 85;
					break;
				case 1:
					mask = 1;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 33;
					break;
				case 4:
					mask = 33;
					break;
				case 5:
					mask = 85;
					break;
				default:
					mask = 47;
					break;
			}
			// The key is fixed at 73 here. For example, at i = 0 the mask is 85, so the char is
			// XORed with 73 ^ 85 = 28.
			chars[i] = (char) (chars[i] ^ (73 ^ mask));
		}
		return new String(chars).intern();
	}
}
