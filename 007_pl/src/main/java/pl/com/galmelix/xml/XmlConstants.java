/*
 * Supplies five string constants that a static initializer builds once by XOR-decoding slices of
 * packed text in two passes. The two passes differ only in salt and first entry length, and the
 * decoded entries are assigned to the constants in a different order from the one they are
 * produced in.
 */
package pl.com.galmelix.xml;

public class XmlConstants {
	
	public static final String FIRST_STRING;
	
	public static final String SECOND_STRING;
	
	public static final String THIRD_STRING;
	
	public static final String FOURTH_STRING;

	public static final String FIFTH_STRING;
	
	// decodes the constants, which are stored in two parts
	static {
		String[] strings = new String[5];
		int stringIndex = 0;
		String text = "";
		int textLen = text.length();
		int lenChar = 8;
		int salt = 40;
		int textPos = -1;
		boolean secondPart = false;
		while (true) {
			textPos++;
			// Each entry is a slice of lenChar chars starting at textPos.
			char[] cdata = text.substring(textPos, textPos + lenChar).toCharArray();
			int i = 0;
			// the first char is decoded even for an empty entry
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 96;
					break;
				case 1:
					mask = 8;
					break;
				case 2:
					mask = 96;
					break;
				case 3:
					mask = 23;
					break;
				case 4:
					mask = 126;
					break;
				case 5:
					mask = 72;
					break;
				default:
					mask = 93;
					break;
				}
				// The key is salt XOR a mask that repeats every seven chars; for the first char of
				// the first pass that is 40 ^ 96 = 72.
				cdata[i] = (char) (cdata[i] ^ (salt ^ mask));
				i++;
			} while (i < cdata.length);
			strings[stringIndex++] = (new String(cdata)).intern();
			textPos += lenChar;
			if (textPos < textLen) {
				// The char after each slice gives the next slice's length, and the loop's
				// textPos++ then steps past it.
				lenChar = text.charAt(textPos);
				continue;
			}
			if (secondPart)
				break;
			text = "";
			textLen = text.length();
			lenChar = 8;
			salt = 73;
			textPos = -1;
			secondPart = true;
		}
		SECOND_STRING = strings[0];
		FIFTH_STRING = strings[1];
		THIRD_STRING = strings[2];
		FIRST_STRING = strings[4];
		FOURTH_STRING = strings[3];
	}
}
