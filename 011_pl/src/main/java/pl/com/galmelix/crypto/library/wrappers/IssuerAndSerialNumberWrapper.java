/*
 * Holds an issuer string, null by default, and a serial number, empty by default. toString renders
 * them behind two labels from a static table. The table is unpacked once at class load by the same
 * segment-and-XOR scheme CertificateInfoWrapper uses, but with its own masks and key.
 */
package pl.com.galmelix.crypto.library.wrappers;

public class IssuerAndSerialNumberWrapper {
	private String issuer = null;
	private String serialNumber = "";
	private static final String[] STRINGS;

	// Unpacks the encoded string table: a chain of length-prefixed segments
	static {
		String[] strings = new String[2];
		decodeBlock("", 8, 62, strings, 0);
		STRINGS = strings;
	}

	private static int decodeBlock(String block, int firstLength, int key, String[] target, int index) {
		int segmentLength = firstLength;
		int position = 0;
		while (true) {
			char[] chars = block.substring(position, position + segmentLength).toCharArray();
			int n = 0;
			do {
				chars[n] = decodeChar(chars[n], key, n);
				n++;
			} while (n < chars.length);
			target[index++] = new String(chars).intern();
			position += segmentLength;
			if (position >= block.length())
				return index;
			segmentLength = block.charAt(position);
			position++;
		}
	}

	/**
	 * For example, position 7 gives 7 % 7 = 0 and mask 124, and with key 62 the char is XORed with
	 * 124 ^ 62 = 66.
	 */
	private static char decodeChar(char value, int key, int position) {
		int mask;
		switch (position % 7) {
			case 0:
				mask = 124;
				break;
			case 1:
				mask = 47;
				break;
			case 2:
				mask = 48;
				break;
			case 3:
				mask = 66;
				break;
			case 4:
				mask = 86;
				break;
			case 5:
				mask = 62;
				break;
			default:
				mask = 20;
				break;
		}
		return (char) (value ^ (key ^ mask));
	}
	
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
	/**
	 * StringBuilder.append writes the text "null" for an issuer that was never set.
	 */
	public String toString(){
		return new StringBuilder().append(STRINGS[0]).append(issuer).append(STRINGS[1]).append(serialNumber).toString();
	}
}
