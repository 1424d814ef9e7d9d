/*
 * Represents an XML element carrying one text value, with its names and messages taken from a
 * string table that the static block decodes once. tagName and the first argument that encode
 * passes to buildSignature are both the first table entry. parse checks a node's local name
 * against the third entry, fills a new instance from the node's first child, and otherwise throws
 * XmlException carrying the second entry.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class ValueElement3 extends BaseXmlProcessor {
	public static final String tagName;
	// decodes the class's string table
	static {
		String[] decoded = new String[3];
		int index = 0;
		String s = "";
		int length = s.length();
		// The first chunk is 8 characters long. Every later chunk is preceded by one character
		// giving its length, and the ++i at the top of the loop steps past that character.
		char key = '\b';
		for (int i = -1;;) {
			char[] data = s.substring(++i, i + key).toCharArray();
			int k = 0;
			do {
				int m;
				switch (k % 7) {
				case 0:
					m = 81;
					break;
				case 1:
					m = 13;
					break;
				case 2:
					m = 21;
					break;
				case 3:
					m = 47;
					break;
				case 4:
					m = 39;
					break;
				case 5:
					m = 82;
					break;
				default:
					m = 50;
					break;
				}
				// At k = 0 the mask is 7 ^ 81 = 86. Position k = 7 uses the same mask, because m
				// depends only on k % 7.
				data[k] = (char) (data[k] ^ (7 ^ m));
				++k;
			} while (k < data.length);
			decoded[index++] = new String(data).intern();
			if ((i += key) >= length) {
				strings = decoded;
				tagName = decoded[0];
				break;
			} else
				key = s.charAt(i);
		}
	}

	public byte[] encode(final String value, final String keyName) {
		return this.buildSignature(strings[0], value, keyName);
	}

	private static final String[] strings;

	public static ValueElement3 parse(final Node node) throws XmlException {
		if (node.getLocalName().equals(strings[2])) {
			ValueElement3 element = new ValueElement3();
			element.setNode(node);
			Node keyNameNode = node.getChildNodes().item(0);
			// The first child's value goes through XmlSerializer.passThrough before it is stored.
			// A childless node yields an empty key name instead.
			if (keyNameNode != null)
				element.setKeyName(XmlSerializer.passThrough(keyNameNode
						.getNodeValue()));
			else
				element.setKeyName("");
			return element;
		} else
			throw new XmlException(strings[1]);
	}
}
