/*
 * Builds nine public string constants once, at class initialization, by unmasking character tables
 * kept in the static block. Length-prefixed chunks are read from a first table, then from a second
 * table with its own starting length and key. Each decoded chunk is interned and stored in read
 * order. The constants are then copied from fixed slots of that array.
 */
package pl.com.galmelix.e;

public class StringTable {
	public static final String VALUE_8;
	public static final String VALUE_5;
	public static final String VALUE_0;
	public static final String VALUE_6;
	public static final String VALUE_3;
	public static final String VALUE_2;
	public static final String VALUE_4;
	public static final String VALUE_7;
	public static final String VALUE_1;

	static {
		// two chunked tables, each chunk prefixed with its length and xor-masked by its own key
		String EncryptedValue = "";
		int EncryptedValueLen = EncryptedValue.length();
		String[] readingStringsArray = new String[9];
		char delimiterChar = 6;
		char[] reading;
		int pos, index;
		int key = 114;
		boolean secondPart = false;

		pos = -1;
		index = 0;
		while (true) {
			// The first chunk's length is preset in delimiterChar. Each later length is the
			// character just after a chunk, which ++pos steps over.
			reading = EncryptedValue.substring(++pos, pos + delimiterChar).toCharArray();
			int c = 0;
			do {
				int m = c % 7;
				// The mask repeats every seven characters by position, and each character is xored
				// with the table key combined with that mask.
				int mask = m != 0 ? m != 1 ? m != 2 ? m != 3 ? m != 4 ? m != 5 ? 27 : 63 : 7 : 33 : 125 : 18 : 63;
				reading[c] = (char) (reading[c] ^ (key ^ mask));
			} while (++c < reading.length);
			readingStringsArray[index++] = new String(reading).intern();
			// pos moves past the chunk. If data remains, the character there is the next chunk's
			// length.
			if ((pos += delimiterChar) < EncryptedValueLen) {
				delimiterChar = EncryptedValue.charAt(pos);
				continue;
			}
			// secondPart makes the second table run once before the loop ends.
			if (secondPart) {
				break;
			}
			EncryptedValue = "";
			EncryptedValueLen = EncryptedValue.length();
			delimiterChar = 8;
			pos = -1;
			key = 104;
			secondPart = true;
		}
		// Slots fill in read order, so the first table's chunks take the lower indexes. More than
		// nine chunks in all overflows the array, and fewer leaves null slots.
		VALUE_8 = readingStringsArray[8];
		VALUE_5 = readingStringsArray[5];
		VALUE_0 = readingStringsArray[0];
		VALUE_6 = readingStringsArray[6];
		VALUE_3 = readingStringsArray[3];
		VALUE_2 = readingStringsArray[2];
		VALUE_4 = readingStringsArray[4];
		VALUE_7 = readingStringsArray[7];
		VALUE_1 = readingStringsArray[1];
	}
}
