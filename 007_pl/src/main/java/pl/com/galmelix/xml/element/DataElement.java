/*
 * Represents an XML element whose only content is a text value stored as its key name. At class
 * load, the static block fills a small string table that supplies the tag name, the error message
 * and the argument to buildSignature. parse accepts a DOM node only when its local name matches
 * the table, then copies the node's first child value into a new instance. encode passes one table
 * entry and both caller strings to the inherited buildSignature.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class DataElement extends BaseXmlProcessor {
	public static final String tagName;
	// decodes the class's string table
	static {
		String[] decoded = new String[3];
		int index = 0;
		String s = "";
		int length = s.length();
		// This is the length of the first chunk. Each later chunk's length is read from the
		// character just before that chunk, and the ++i at the start of the next pass skips it.
		// For example, with 10 the first chunk spans indices 0 to 9, and the next length is read
		// at index 10.
		char key = '\n';
		for (int i = -1;;) {
			char[] data = s.substring(++i, i + key).toCharArray();
			int k = 0;
			do {
				int m;
				switch (k % 7) {
				case 0:
					m = 122;
					break;
				case 1:
					m = 103;
					break;
				case 2:
					m = 61;
					break;
				case 3:
					m = 102;
					break;
				case 4:
					m = 112;
					break;
				case 5:
					m = 85;
					break;
				default:
					m = 124;
					break;
				}
				// The mask repeats every 7 positions. At k = 0 it is 6 ^ 122 = 124, and k = 7 uses
				// the same mask again.
				data[k] = (char) (data[k] ^ (6 ^ m));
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

	public byte[] encode(final String keyLocation, final String keyName) {
		return this.buildSignature(strings[1], keyLocation, keyName);
	}

	private static final String[] strings;

	public static DataElement parse(final Node node) throws XmlException {
		if (node.getLocalName().equals(strings[0])) {
			DataElement element = new DataElement();
			element.setNode(node);
			// Only the first child is read, so any text split across several child nodes is cut
			// short. A node with no children gets an empty key name instead of null.
			Node keyNameNode = node.getChildNodes().item(0);
			if (keyNameNode != null)
				element.setKeyName(XmlSerializer.passThrough(keyNameNode
						.getNodeValue()));
			else
				element.setKeyName("");
			return element;
		} else
			throw new XmlException(strings[2]);
	}
}
