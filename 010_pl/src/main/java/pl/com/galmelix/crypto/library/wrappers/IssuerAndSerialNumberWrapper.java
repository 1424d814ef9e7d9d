/*
 * Holds an issuer string and a serial number, with a label-based toString. The two labels come
 * from a static initializer that splits a packed string into chunks and XORs each character with a
 * mask that repeats every seven positions.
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

	@Override
	public String toString() {
		// Issuer comes after labels[1] and the serial after labels[0]; a null issuer is appended
		// by StringBuilder as the text null.
		return new StringBuilder().append(labels[1]).append(issuer)
				.append(labels[0]).append(serialNumber)
				.toString();
	}


	private static final String[] labels;

	static {
		// Two slots: the first chunk is 9 characters long, and each later chunk length is read
		// from the character after the previous chunk.
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\t';
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength)
					.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 45;
					break;
				case 1:
					mask = 95;
					break;
				case 2:
					mask = 85;
					break;
				case 3:
					mask = 108;
					break;
				case 4:
					mask = 79;
					break;
				case 5:
					mask = 107;
					break;
				default:
					mask = 107;
					break;
				}
				// Each character is XORed with 105 ^ mask; for example, indexes 5 and 6 both use
				// mask 107.
				chars[index] = (char) (chars[index] ^ (105 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		labels = decoded;
	}
}
