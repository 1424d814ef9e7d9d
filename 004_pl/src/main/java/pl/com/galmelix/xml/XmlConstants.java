/*
 * Builds five public string constants at class load: character data is decoded chunk by chunk in
 * two passes, and the results go to the constants in a different order.
 */
package pl.com.galmelix.xml;

public class XmlConstants {

	public static final String ENCODED_A;
	public static final String ENCODED_B;
	public static final String ENCODED_C;
	public static final String ENCODED_D;
	public static final String ENCODED_E;

	// decodes the string table used by this class
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 6;
		int position = -1;
		int key = 124;
		boolean lastPart = false;

		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength)
					.toCharArray();
			int i = 0;
			do {
				// Each char is XORed with key XOR a mask picked by i % 7; for i = 8, i % 7 = 1, so
				// the mask is key ^ 93.
				chars[i] = (char) (chars[i] ^ (key ^ (i % 7 == 0 ? 56
						: i % 7 == 1 ? 93 : i % 7 == 2 ? 6 : i % 7 == 3 ? 58
						: i % 7 == 4 ? 22 : i % 7 == 5 ? 80 : 53)));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();

			position += chunkLength;
			if (position < dataLength) {
				// The char after each chunk gives the next chunk's length, and the position++ at
				// the top of the loop then skips it.
				chunkLength = data.charAt(position);
			} else if (!lastPart) {
				data = "";
				dataLength = data.length();
				chunkLength = 8;
				position = -1;
				key = 119;
				lastPart = true;
			} else {
				break;
			}
		}

		ENCODED_A = decoded[0];
		ENCODED_B = decoded[2];
		ENCODED_C = decoded[4];
		ENCODED_D = decoded[3];
		ENCODED_E = decoded[1];
	}
}
