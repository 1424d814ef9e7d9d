/*
 * Rebuilds three interned name strings at class load. It parses a DOM node whose local name
 * matches the second name into an element whose identifier is its first child's value passed
 * through XmlSerializer. buildBytes hands the first name to the inherited signBytes.
 */
package pl.com.galmelix.xml.text;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class TextElement extends SignatureBase {

	public static final String elementName;
	private static final String[] names;

	static {
		String[] result = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// There is a single part: after the first 19-character segment, each following length is
		// read from the character after the previous segment.
		char segmentLength = 19;
		int pos = -1;
		while (true) {
			char[] chars = packed.substring(++pos, pos + segmentLength).toCharArray();
			int index = 0;
			// each character is XORed with 21 and a key that repeats every seven characters
			do {
				int step;
				switch (index % 7) {
				case 0:
					step = 18;
					break;
				case 1:
					step = 98;
					break;
				case 2:
					step = 116;
					break;
				case 3:
					step = 69;
					break;
				case 4:
					step = 25;
					break;
				case 5:
					step = 38;
					break;
				default:
					step = 7;
					break;
				}
				chars[index] ^= 21 ^ step;
				index++;
			} while (index < chars.length);
			result[count++] = new String(chars).intern();

			if ((pos += segmentLength) < packedLength) {
				segmentLength = packed.charAt(pos);
			} else {
				break;
			}

		}

		names = result;
		elementName = names[1];
	}

	public byte[] buildBytes(String keyInfoNS, String keyInfoNSPrefix) {
		return signBytes(names[0], keyInfoNS, keyInfoNSPrefix);
	}
	
	public static TextElement parse(Node node) throws XmlException {
			if (node.getLocalName().equals(names[1])) {
				TextElement e = new TextElement();
				e.setNode(node);
				// Assumes a first child exists; for a childless node, item(0) returns null and
				// this line throws NullPointerException.
				e.setIdentifier(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
				return e;
			} else {
				throw new XmlException(names[2]);
			}
	}

}
