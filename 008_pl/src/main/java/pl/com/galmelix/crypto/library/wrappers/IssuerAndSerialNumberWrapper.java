/*
 * Holds a certificate issuer name and serial number; the issuer starts as null and the serial as
 * an empty string. toString joins them with two labels from a two-entry table that the static
 * initializer fills through decode.
 */
package pl.com.galmelix.crypto.library.wrappers;

public class IssuerAndSerialNumberWrapper {
	
	private String issuer = null;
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
	
	public String toString(){
		// Label, issuer, label, serial in that order; a null issuer is appended as the text
		// "null".
		return (new StringBuilder()).append(decodedStrings[0]).append(issuer).append(decodedStrings[1]).append(serialNumber).toString();
	}

	private static final int[] MASK = {115, 95, 47, 66, 57, 114, 34};
	private static final String[] decodedStrings;

	static {
		String[] strings = new String[2];
		decode("", 8, 26, strings);
		decodedStrings = strings;
	}

	/*
	 * Splits the data into XOR-masked chunks; the char following each chunk holds the length of the next one.
	 */
	private static void decode(String data, int firstLength, int key, String[] target) {
		int index = 0;
		int length = firstLength;
		int position = 0;
		while (true) {
			char[] chars = data.substring(position, position + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (key ^ MASK[i % 7]));
			}
			target[index++] = new String(chars).intern();
			position += length;
			if (position >= data.length()) {
				return;
			}
			length = data.charAt(position);
			position++;
		}
	}
}
