/*
 * Holds one constant, VALUE, built once at class initialization. Each char of a literal is XORed
 * with 15 ^ mask, where the mask repeats every seven positions, and the result is interned.
 */
package pl.com.galmelix.xml.model;

public class StringTable {
	public static final String VALUE;
	static
	{
		// decodes the single constant held by this class
		char[] chars = "".toCharArray();
		int key = 15;
		int k = 0;
		do {
			int mask;
			switch (k % 7) {
			case 0:
				mask = 109;
				break;
			case 1:
				mask = 2;
				break;
			case 2:
				mask = 37;
				break;
			case 3:
				mask = 52;
				break;
			case 4:
				mask = 52;
				break;
			case 5:
				mask = 126;
				break;
			default:
				mask = 88;
				break;
			}
			chars[k] = (char) (chars[k] ^ (key ^ mask));
			k++;
		} while (k < chars.length);
		VALUE = new String(chars).intern();
	}
}
