/*
 * An abstract XML element whose encoded form is built entirely by the inherited
 * buildSignedElement. The element gets its name from a string table that the static block fills
 * once, when the class loads. The first entry of that table is also exposed publicly as
 * encodingName.
 */
package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.model2.XmlElementBase;

public abstract class AbstractBase64Binary extends XmlElementBase {
	public static final String encodingName;
	private static final String[] strings;

	// Decodes the class's string table at load time
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\f';
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 58;
					break;
				case 1:
					key = 101;
					break;
				case 2:
					key = 120;
					break;
				case 3:
					key = 21;
					break;
				case 4:
					key = 102;
					break;
				case 5:
					key = 41;
					break;
				default:
					key = 110;
					break;
				}
				chars[index] = (char) (chars[index] ^ (18 ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		strings = decoded;
		encodingName = strings[0];
	}

	/**
	 * Passes the second table entry as the first argument to buildSignedElement, followed by the
	 * caller's prefix and encoding, and returns that method's bytes unchanged.
	 */
	public byte[] encodeXML(String prefix, String encoding) {
		return buildSignedElement(strings[1], prefix, encoding);
	}
}
