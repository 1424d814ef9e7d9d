/*
 * Wraps a single text value as an XML element: a static block decodes three interned strings,
 * serialize writes the value under ELEMENT_NAME through TransformBase.build, and parse checks a
 * DOM node's local name before reading its first child's text into a new instance.
 */
package pl.com.galmelix.xml.envelope;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class Signature2 extends TransformBase {

	public static final String ELEMENT_NAME;

	private static final String [] STRINGS;

	// decodes the string table from an encoded block
	static {
		String [] strings = new String[3];
		int count = 0;
		String blob = "";
		int blobLength = blob.length ();
		// Each chunk's length is held in a char; the first is given here, and each later one is
		// read from the blob at the position just after the previous chunk.
		char chunkLength = ')';
		int position = -1;

		while (true) {
			position++;
			char [] chars = blob.substring (position, position + chunkLength).toCharArray ();
			int index = 0;

			do {
				int mask;

				switch (index % 7) {
				case 0:
					mask = 64;
					break;
				case 1:
					mask = 108;
					break;
				case 2:
					mask = 105;
					break;
				case 3:
					mask = 122;
					break;
				case 4:
					mask = 23;
					break;
				case 5:
					mask = 27;
					break;
				default:
					mask = 122;
					break;
				}

				// Example: at index 8, 8 % 7 is 1, so mask is 108 and the char is XORed with 76 ^
				// 108 = 32.
				chars[index] = (char) (chars[index] ^ (76 ^ mask));
				index++;
			} while (index < chars.length);

			strings[count++] = new String (chars).intern ();
			position += chunkLength;

			if (position >= blobLength)
				break;

			chunkLength = blob.charAt (position);
		}

		STRINGS = strings;
		ELEMENT_NAME = STRINGS[2];
	}

	public byte[] serialize (String indent, String encoding) {
		byte[] serialized = build (ELEMENT_NAME, indent,
			encoding);

		return serialized;
	}

	public static Signature2 parse (Node node) throws XmlException {
		// A node with any other local name is rejected, with another decoded string as the
		// exception message.
		if (!node.getLocalName().equals (STRINGS[1]))
			throw new XmlException (STRINGS[0]);

		Signature2 _signature = new Signature2 ();
		_signature.setNode (node);
		// The value comes only from the node's first child.
		_signature.setValue (XmlSerializer.passThrough (
			node.getChildNodes().item(0).getNodeValue()));

		return _signature;
	}
}
