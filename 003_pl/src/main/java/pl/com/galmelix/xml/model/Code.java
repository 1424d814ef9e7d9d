/*
 * Wraps one text-valued XML element. fromNode checks the element's local name against an entry of
 * the decoded string table, reads its first child's value through XmlSerializer.passThrough and
 * stores it as the header. serialize passes another table entry, the prefix and the encoding to
 * the inherited buildPayload. Both methods index the strings table, which the static block fills
 * once when the class loads.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class Code extends AbstractEncryptor {

	public static final String TYPE_NAME;
	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[3];
		int index = 0;
		String source = "";
		int length = source.length();
		char chunk = '\u0012';
		int pos = -1;
		while (true) {
			pos++;
			// Each pass cuts a chunk whose length is given by the character just before it (the
			// first length is fixed above), then XORs every char with the seed combined with a key
			// that cycles through seven values.
			char[] chars = source.substring(pos, pos + chunk).toCharArray();
			int k = 0;
			do {
				int key;
				switch (k % 7) {
					case 0:
						key = 85;
						break;
					case 1:
						key = 109;
						break;
					case 2:
						key = 17;
						break;
					case 3:
						key = 79;
						break;
					case 4:
						key = 71;
						break;
					case 5:
						key = 4;
						break;
					default:
						key = 72;
						break;
				}
				chars[k] = (char) (chars[k] ^ (110 ^ key));
				k++;
			} while (k < chars.length);
			decoded[index++] = new String(chars).intern();
			// The loop stops once the position reaches the end of the source; otherwise the char
			// at pos is the next chunk's length, and the pos++ at the top skips past it.
			if ((pos += chunk) >= length) {
				break;
			}
			chunk = source.charAt(pos);
		}
		strings = decoded;
		TYPE_NAME = strings[1];
	}

	public Code() {
	}

	public byte[] serialize(String prefix, String encoding) {
		return this.buildPayload(strings[1], prefix, encoding);
	}

	public static Code fromNode(Node node) throws XmlException {
		// A name mismatch throws an XmlException carrying a table message instead of returning
		// null.
		if (node.getLocalName().equals(strings[0])) {
			Code val = new Code();
			val.setNode(node);
			// Only the first child node is read, so the element's text must be its first child.
			Node textNode = node.getChildNodes().item(0);
			String value = XmlSerializer.passThrough(textNode.getNodeValue());
			val.setHeader(value);
			return val;
		} else {
			throw new XmlException(strings[2]);
		}
	}
}
