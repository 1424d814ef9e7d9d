/*
 * Holds five string constants that are filled once, at class load. The static block decodes two
 * encoded blocks in turn into one five-slot array, then copies its slots to the fields named first
 * through fifth.
 */
package pl.com.galmelix.xml;

public class XmlConstants {
	public static final String fifth;
	public static final String fourth;
	public static final String first;
	public static final String third;
	public static final String second;

	
	// Decodes the string table; it is stored in two encoded blocks with different keys.
	static {
		String s = "";
		String[] as = new String[5];
		int i = 0;
		int j = s.length();
		char c = '\006';
		int key = 55;
		boolean secondBlock = false;
		int index = -1;
		while (true) {
			index++;
			// The first chunk's length is given by c. Each char is XORed with key^mask, where mask
			// cycles through seven values by position in the chunk.
			char[] chars = s.substring(index, index + c).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 28;
					break;
				case 1:
					mask = 36;
					break;
				case 2:
					mask = 58;
					break;
				case 3:
					mask = 24;
					break;
				case 4:
					mask = 44;
					break;
				case 5:
					mask = 21;
					break;
				default:
					mask = 66;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			as[i++] = new String(chars).intern();
			// After each chunk, the char that follows it gives the next chunk's length.
			if ((index += c) < j) {
				c = s.charAt(index);
				continue;
			}
			if (secondBlock)
				break;
			// When the first block runs out, the loop restarts on the second block with its own
			// first length and key. It keeps the same mask cycle and output index i.
			s = "";
			j = s.length();
			c = '\b';
			index = -1;
			key = 54;
			secondBlock = true;
		}
		first = as[0];
		third = as[2];
		fifth = as[4];
		second = as[1];
		fourth = as[3];
	}
}
