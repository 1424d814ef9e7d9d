/*
 * Represents an XML element whose text content becomes its key name, using a string table decoded
 * once when the class loads. parse returns a new instance only when the node's local name equals
 * the third table entry; otherwise it throws XmlException with the first entry as its message.
 * tagName is the second entry, which is also the first argument that encode passes, together with
 * both caller strings, to the inherited buildSignature.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class TextElement3 extends BaseXmlProcessor {
	public static final String tagName;
	// decodes the class's string table
	static {
		String[] decoded = new String[3];
		int index = 0;
		String s = "";
		int length = s.length();
		// This is the length of the first chunk, which is 42 characters. After each chunk, i moves
		// past it; if i has not reached the end, the character at i gives the next chunk's length.
		char key = '*';
		for (int i = -1;;) {
			char[] data = s.substring(++i, i + key).toCharArray();
			int k = 0;
			do {
				int m;
				switch (k % 7) {
				case 0:
					m = 45;
					break;
				case 1:
					m = 102;
					break;
				case 2:
					m = 13;
					break;
				case 3:
					m = 35;
					break;
				case 4:
					m = 44;
					break;
				case 5:
					m = 86;
					break;
				default:
					m = 32;
					break;
				}
				// The mask here is 60 ^ m, so at k = 0 it is 60 ^ 45 = 17. The mask cycles with a
				// period of 7.
				data[k] = (char) (data[k] ^ (60 ^ m));
				++k;
			} while (k < data.length);
			decoded[index++] = new String(data).intern();
			if ((i += key) >= length) {
				strings = decoded;
				tagName = decoded[1];
				break;
			} else
				key = s.charAt(i);
		}
	}

	public byte[] encode(final String content, final String keyName) {
		return this.buildSignature(strings[1], content, keyName);
	}

	private static final String[] strings;

	public static TextElement3 parse(final Node node) throws XmlException {
		if (node.getLocalName().equals(strings[2])) {
			TextElement3 element = new TextElement3();
			element.setNode(node);
			Node keyNameNode = node.getChildNodes().item(0);
			// When the element is empty, it gets an empty key name, so getKeyName never starts out
			// null after parsing.
			if (keyNameNode != null)
				element.setKeyName(XmlSerializer.passThrough(keyNameNode
						.getNodeValue()));
			else
				element.setKeyName("");
			return element;
		} else
			throw new XmlException(strings[0]);
	}
}
