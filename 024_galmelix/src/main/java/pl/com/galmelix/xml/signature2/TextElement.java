/*
 * Wraps one XML element that holds a single text value. parse accepts a node only when its local
 * name equals TAG, keeps the node and stores its first child's value as the header. serialize
 * passes that header through the inherited encodeWith, using the third decoded string as the name.
 * All three names come from a table decoded once when the class loads.
 */
package pl.com.galmelix.xml.signature2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class TextElement extends BaseCipher {
	public static final String TAG;
	private static final String[] decodedNames;

	// Decodes the string table: every chunk is XOR-ed with a position-dependent key.
	static {
		String[] strings = new String[3];
		int stringIndex = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// Chunks start at length 6, and each mask is 12 XOR the key for index mod 7. For example,
		// index 7 gives 7 % 7 = 0, key 101 and mask 12 ^ 101 = 105.
		char chunkSize = 6;
		int pos = -1;

		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, (pos + chunkSize)).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 101;
						break;
					case 1:
						key = 55;
						break;
					case 2:
						key = 72;
						break;
					case 3:
						key = 37;
						break;
					case 4:
						key = 88;
						break;
					case 5:
						key = 71;
						break;
					default:
						key = 14;
				}
				chars[index] = (char) (chars[index] ^ (12 ^ key));
				index++;
			} while (index < chars.length);

			strings[stringIndex++] = new String(chars).intern();
			if ((pos += chunkSize) < encodedLength) {
				chunkSize = encoded.charAt(pos);
				continue;
			}
			break;
		}
		decodedNames = strings;
		TAG = decodedNames[0];
	}



	public byte[] serialize (String tab, String prefix) {
		return encodeWith(decodedNames[2], tab, prefix);
	}

	public static TextElement parse(Node node) throws XmlException {
		if (node.getLocalName().equals(decodedNames[0])) {
			TextElement element = new TextElement();
			element.setNode(node);
			// A matching node must have a child, because item(0) is null for an empty list.
			element.setHeader(DomSerializer.identity(node.getChildNodes().item(0).getNodeValue()));
			return element;
		}
		else {
			// Any other local name is rejected, with the second decoded string as the message.
			throw new XmlException(decodedNames[1]);
		}
	}
}
