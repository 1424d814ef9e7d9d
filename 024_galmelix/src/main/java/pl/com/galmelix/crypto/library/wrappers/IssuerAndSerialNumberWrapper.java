/*
 * Holds an issuer string and a serial number string and renders them as LABELS[1], issuer,
 * LABELS[0] and serial. The two labels are decoded once when the class loads. The issuer starts as
 * null and the serial as an empty string, so an unset issuer prints as "null" while an unset
 * serial prints nothing.
 */
package pl.com.galmelix.crypto.library.wrappers;

public class IssuerAndSerialNumberWrapper {

	/**
	 * Cycled by character position within each chunk and XORed with the key passed to
	 * decodeLabels.
	 */
	private static final int[] MASK = { 126, 45, 90, 4, 83, 64, 64 };
	private static final String[] LABELS;

	static {
		String[] labels = new String[2];
		// A single call fills the table from index 0, so this version needs no starting index and
		// returns no count.
		decodeLabels(labels, "", 9, 85);
		LABELS = labels;
	}

	/**
	 * Decodes a packed string of masked chunks into the target array. Every chunk
	 * after the first is preceded by a character holding its length.
	 */
	private static void decodeLabels(String[] target, String packed, int firstLength, int key) {
		int count = 0;
		int chunkLength = firstLength;
		int position = 0;
		while (true) {
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// With key 85 and i = 0 the applied value is 85 ^ 126 = 43; the mask index wraps
				// after seven characters.
				chars[i] = (char) (chars[i] ^ (key ^ MASK[i % MASK.length]));
			}
			target[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= packed.length()) {
				return;
			}
			// The separator's numeric value gives the next chunk's length.
			chunkLength = packed.charAt(position);
			position++;
		}
	}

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

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(LABELS[1]).append(this.issuer).append(LABELS[0]).append(this.serialNumber);
		return builder.toString();
	}

}
