/*
 * Holds five string constants that the static initializer fills by running each encoded literal
 * through a position-keyed XOR, and each result is interned.
 */
package pl.com.galmelix.xml;

public class XmlConstants {
	public static final String symbolA;
	public static final String symbolB;
	public static final String symbolC;
	public static final String symbolD;
	public static final String symbolE;

	// values are XOR-encoded
	static {
		symbolE = decode("");
		symbolB = decode("");
		symbolC = decode("");
		symbolA = decode("");
		symbolD = decode("");
	}

	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles with period five over the character index, and XOR with the same key
			// restores the input, so decode is its own inverse.
			switch (i % 5) {
				case 0:
					key = 7;
					break;
				case 1:
					key = 35;
					break;
				case 2:
					key = 47;
					break;
				case 3:
					key = 84;
					break;
				default:
					key = 92;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
