/*
 * Parses and encodes one XML element type whose tag name, encode label and exception message come
 * from a string table filled at class load; parse keeps the node and its first child's text, and
 * encodeBytes passes two strings with that label to the inherited build.
 */
package pl.com.galmelix.xml.cert;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class ValueElement2 extends TransformBase {
	public static final String TAG_NAME;

	private static final String[] STRINGS;

	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0013';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			// each character is XORed with a key that depends on its position
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 83;
						break;
					case 1:
						key = 58;
						break;
					case 2:
						key = 17;
						break;
					case 3:
						key = 53;
						break;
					case 4:
						key = 27;
						break;
					case 5:
						key = 122;
						break;
					default:
						key = 95;
						break;
				}
				// The key cycles every seven characters, so index 8 uses case 1 and is XORed with
				// 93 ^ 58.
				chars[index] = (char) (chars[index] ^ (93 ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// The char after each chunk gives the next chunk's length, and pos++ at the loop head
			// steps over it.
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		STRINGS = decoded;
		TAG_NAME = STRINGS[0];
	}

	public byte[] encodeBytes(String first, String second) {
		return build(STRINGS[1], first, second);
	}

	public static ValueElement2 parse(Node node) throws XmlException {
		if (node.getLocalName().equals(STRINGS[0])) {
			ValueElement2 element = new ValueElement2();
			element.setNode(node);
			// Assumes the node has at least one child, whose value becomes the element value.
			element.setValue(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
			return element;
		}
		throw new XmlException(STRINGS[2]);
	}
}
