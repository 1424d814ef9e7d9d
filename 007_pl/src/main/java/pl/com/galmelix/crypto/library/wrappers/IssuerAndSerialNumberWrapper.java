/*
 * Holds an issuer string and a serial number and renders them between two labels from a text table
 * built once in the static initializer.
 */
package pl.com.galmelix.crypto.library.wrappers;

public class IssuerAndSerialNumberWrapper {

	private String issuer = null;
	/**
	 * The serial starts as an empty string while the issuer starts null, so toString prints the
	 * text null for an unset issuer but nothing for an unset serial.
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

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(texts[0]);
		sb.append(issuer);
		sb.append(texts[1]);
		sb.append(serialNumber);
		return sb.toString();
	}

	private static final String[] texts;
	// decodes the packed text table, split into length-prefixed parts
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int partLength = 8;
		int offset = -1;
		// Uses one block only. Each character is XORed with 78 ^ mask, with the mask cycling every
		// seven characters, and the loop stops once offset reaches the end of packed instead of
		// reading another length.
		do {
			offset++;
			char[] chars = packed.substring(offset, offset
					+ partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 87;
					break;

				case 1:
					mask = 'N';
					break;

				case 2:
					mask = 'U';
					break;

				case 3:
					mask = 87;
					break;

				case 4:
					mask = 19;
					break;

				case 5:
					mask = 44;
					break;

				default:
					mask = 82;
					break;
				}
				chars[index] = (char) (chars[index] ^ (78 ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			offset += partLength;
			if (offset >= packed.length())
				break;
			partLength = packed.charAt(offset);
		} while (true);
		texts = decoded;
	}

}
