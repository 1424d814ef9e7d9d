/*
 * Wraps an XML element as a signable resource built on SignatureBase. A three-entry literal table
 * is set up when the class loads, and getBytes passes literals[0] to signBytes. fromNode accepts
 * only nodes whose local name equals literals[2] and throws XmlException with literals[1]
 * otherwise.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class NameResource extends SignatureBase {

	private final static String[] literals;

	// Decodes the string table
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// A chunk's length is the char just before it. position starts at -1, so the first
		// increment reaches index 0 and later increments step over the length char.
		char chunkLength = '\t';
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 70;
					break;
				case 1:
					mask = 59;
					break;
				case 2:
					mask = 1;
					break;
				case 3:
					mask = 96;
					break;
				case 4:
					mask = 9;
					break;
				case 5:
					mask = 46;
					break;
				default:
					mask = 89;
					break;
				}
				// Each char is XORed with a key that cycles every seven positions.
				chars[index] = (char) (chars[index] ^ (50 ^ mask));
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
	}

	/**
	 * Placed after the static block because static initializers run in textual order, so literals
	 * must already be filled.
	 */
	public static final String tagName = literals[0];

	public NameResource(String ident) {
		identifier = ident;
	}

	public NameResource() {
		super();
	}

	public byte[] getBytes(String tg, String nsuri) {
		return signBytes(literals[0], tg, nsuri);
	}

	public static NameResource fromNode(Node node) throws XmlException {
		boolean enabled = AbstractEnvelope.isEnabled();
		if(node.getLocalName().equals(literals[2])) {
			NameResource tr = new NameResource();
			tr.setNode(node);
			Node n = node.getChildNodes().item(0);
			// Takes the first child's value only when isEnabled() is false and a child exists;
			// otherwise the identifier is set to empty.
			if(!enabled && n != null) {
				tr.setIdentifier(XmlSerializer.passThrough(n.getNodeValue()));
				return tr;
			}
			tr.setIdentifier("");
			return tr;
		} else {
			throw new XmlException(literals[1]);
		}
	}

}
