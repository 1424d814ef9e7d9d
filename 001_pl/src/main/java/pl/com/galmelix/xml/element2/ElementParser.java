/*
 * Builds an element from a DOM node. It keeps the node, may take a name from an attribute, and
 * walks the direct children, sending each one by local name to a matching parser and adding the
 * result. The lookup keys and the tag name come from a string table that the static initializer
 * fills once, so every method relies on that initializer having run. Serialization passes a fixed
 * table entry to the inherited byte conversion.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class ElementParser extends ElementBase {

	public static final String TAG_NAME;

	private static final String[] encodedStrings;

	public static ElementParser fromNode(Node node) throws XmlException {
		ElementParser elementParser = new ElementParser();
		elementParser.setNode(node);
		NamedNodeMap attributes = node.getAttributes();
		Node namedItem = attributes.getNamedItem(encodedStrings[6]);
		if (namedItem != null) {
			elementParser.setName(attributes.getNamedItem(encodedStrings[1]).getNodeValue());
		}
		NodeList list = node.getChildNodes();
		// Only direct children are visited. Nodes without a local name, such as text or comments,
		// are skipped, and children whose names match no branch are silently ignored.
		for (int xIdx = 0; xIdx < list.getLength(); xIdx++) {
			String localName = list.item(xIdx).getLocalName();
			if (localName == null) {
				continue;
			}
			if (localName.equals(encodedStrings[10])) {
				elementParser.add(Header3.parse(list.item(xIdx)));
			} else if (localName.equals(encodedStrings[7])) {
				elementParser.add(NameElement.parse(list.item(xIdx)));
			} else if (localName.equals(encodedStrings[8])) {
				elementParser.add(DigestMethod.parse(list.item(xIdx)));
			} else if (localName.equals(encodedStrings[4])) {
				elementParser.add(LinkElement.parse(list.item(xIdx), -1));
			} else if (localName.equals(encodedStrings[2])) {
				elementParser.add(FootnoteElement.parse(list.item(xIdx)));
			} else if (localName.equals(encodedStrings[9])) {
				elementParser.add(BinaryResource.fromNode(list.item(xIdx)));
			}
		}
		// An element with no child nodes at all is rejected, but only after the loop. An element
		// whose children are only text or unmatched names still passes this check.
		if (list.getLength() == 0) {
			throw wrapException(new XmlException(encodedStrings[5]));
		}
		return elementParser;
	}

	/**
	 * Delegates to the inherited three-argument form, with its first argument fixed to a table
	 * entry.
	 */
	public byte[] toBytes(String addressing, String encryptionPasswordBase64Encoded) {
		return toBytes(encodedStrings[3], addressing, encryptionPasswordBase64Encoded);
	}

	// Decodes the string table from two encoded blocks of length-prefixed segments.
	static {
		String[] temp7 = new String[11];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int segmentLength = 20;
		int position = -1;
		int key = 123;
		boolean secondBlock = false;
		// Each pass XORs one segment's characters with the block key combined with a mask chosen
		// by the index modulo seven, then stores the result. It then reads the next segment's
		// length from the character that follows. When the first block runs out, the second block
		// is set up; when that one runs out, the loop ends.
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
				case 0: mask = 73; break;
				case 1: mask = 21; break;
				case 2: mask = 126; break;
				case 3: mask = 14; break;
				case 4: mask = 81; break;
				case 5: mask = 30; break;
				default: mask = 107; break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			temp7[count++] = new String(chars).intern();
			if ((position += segmentLength) < encodedLength) {
				segmentLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			encoded = "";
			encodedLength = encoded.length();
			segmentLength = 12;
			position = -1;
			key = 109;
		}
		encodedStrings = temp7;
		// TAG_NAME can only be assigned once the table is complete, because it reads entry zero.
		TAG_NAME = encodedStrings[0];
	}

	/**
	 * Returns its argument unchanged.
	 */
	private static XmlException wrapException(XmlException xe) {
		return xe;
	}
}
