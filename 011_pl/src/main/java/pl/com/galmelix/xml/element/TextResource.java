/*
 * Wraps an XML element as a signable resource built on SignatureBase. The static block fills a
 * three-entry literal table and sets tagName to literals[2], and getBytes signs under literals[2].
 * fromNode matches local name literals[1] and throws XmlException with literals[0] otherwise.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class TextResource extends SignatureBase {

	private final static String[] literals;

	public static final String tagName;

	// Decodes the string table
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Length of the first chunk; each later chunk's length is read from the char that precedes
		// it.
		char chunkLength = '%';
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 85;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 88;
					break;
				case 3:
					mask = 28;
					break;
				case 4:
					mask = 37;
					break;
				case 5:
					mask = 12;
					break;
				default:
					mask = 36;
					break;
				}
				// Each char is XORed with a key that repeats every seven positions.
				chars[index] = (char) (chars[index] ^ (11 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			break;
		}
		literals = decoded;
		// Assigned here, after literals is filled, because a blank static final must be assigned
		// exactly once in the static initializer.
		tagName = literals[2];
	}

	public byte[] getBytes(String tg, String nsuri) {
		return signBytes(literals[2], tg, nsuri);
	}

	public static TextResource fromNode(Node node) throws XmlException {
		boolean enabled = AbstractEnvelope.isEnabled();
		if(node.getLocalName().equals(literals[1])) {
			TextResource tr = new TextResource();
			tr.setNode(node);
			Node n = node.getChildNodes().item(0);
			// The identifier comes from the first child only when isEnabled() is false; an element
			// with no children, or enabled mode, leaves it empty.
			if(!enabled && n != null) {
				tr.setIdentifier(XmlSerializer.passThrough(n.getNodeValue()));
				return tr;
			}
			tr.setIdentifier("");
			return tr;
		} else {
			throw new XmlException(literals[0]);
		}
	}

}
