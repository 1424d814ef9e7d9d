/*
 * Wraps one text-valued XML element. fromNode accepts a node only if its local name equals
 * TYPE_NAME, takes the first child's value through XmlSerializer.passThrough and stores it as the
 * header. serialize passes a different table entry, the prefix and the encoding to the inherited
 * buildPayload. The table is decoded once, when the class loads.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class Title extends AbstractEncryptor {

	public static final String TYPE_NAME;
	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[3];
		int index = 0;
		String source = "";
		int length = source.length();
		char chunk = '\u0013';
		int pos = -1;
		while (true) {
			pos++;
			// Every chunk's length is the character just before it, except the first, which is
			// fixed above. Each char is XORed with the seed combined with a seven-step cycling
			// key, then the result is interned.
			char[] chars = source.substring(pos, pos + chunk).toCharArray();
			int k = 0;
			do {
				int key;
				switch (k % 7) {
					case 0:
						key = 102;
						break;
					case 1:
						key = 80;
						break;
					case 2:
						key = 102;
						break;
					case 3:
						key = 89;
						break;
					case 4:
						key = 85;
						break;
					case 5:
						key = 94;
						break;
					default:
						key = 57;
						break;
				}
				chars[k] = (char) (chars[k] ^ (95 ^ key));
				k++;
			} while (k < chars.length);
			decoded[index++] = new String(chars).intern();
			// Past the end of the source decoding stops; otherwise the next char supplies the
			// following chunk's length.
			if ((pos += chunk) >= length) {
				break;
			}
			chunk = source.charAt(pos);
		}
		strings = decoded;
		TYPE_NAME = strings[0];
	}

	public Title() {
	}

	public byte[] serialize(String prefix, String encoding) {
		return this.buildPayload(strings[1], prefix, encoding);
	}

	public static Title fromNode(Node node) throws XmlException {
		// Any other local name throws an XmlException with a table message.
		if (node.getLocalName().equals(strings[0])) {
			Title val = new Title();
			val.setNode(node);
			// Only the first child node is read as the text value.
			Node textNode = node.getChildNodes().item(0);
			String value = XmlSerializer.passThrough(textNode.getNodeValue());
			val.setHeader(value);
			return val;
		} else {
			throw new XmlException(strings[2]);
		}
	}
}
