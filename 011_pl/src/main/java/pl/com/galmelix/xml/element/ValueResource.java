/*
 * Wraps an XML element as a signable resource built on SignatureBase. A three-entry literal table
 * is built when the class loads; tagName and fromNode use literals[2], while getBytes signs under
 * literals[1]. A node with any other local name makes fromNode throw XmlException carrying
 * literals[0].
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class ValueResource extends SignatureBase {

	private final static String[] literals;

	// Decodes the string table
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Length of the first chunk; after each chunk, the char at the new position gives the next
		// chunk's length.
		char chunkLength = '$';
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 5;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 35;
					break;
				case 3:
					mask = 83;
					break;
				case 4:
					mask = 91;
					break;
				case 5:
					mask = 80;
					break;
				default:
					mask = 50;
					break;
				}
				// Each char is XORed with a key that cycles every seven positions.
				chars[index] = (char) (chars[index] ^ (99 ^ mask));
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
	 * Kept below the static block because static initializers run in textual order, so literals is
	 * already set.
	 */
	public static final String tagName = literals[2];

	public ValueResource(String ident) {
		identifier = ident;
	}

	public ValueResource() {
		super();
	}

	public byte[] getBytes(String tg, String nsuri) {
		return signBytes(literals[1], tg, nsuri);
	}

	public static ValueResource fromNode(Node node) throws XmlException {
		boolean disabled = AbstractEnvelope.isDisabled();
		if(node.getLocalName().equals(literals[2])) {
			ValueResource vr = new ValueResource();
			vr.setNode(node);
			Node n = node.getChildNodes().item(0);
			// This check tests isDisabled() rather than isEnabled(): the first child's value is
			// copied only when it returns true and a child exists. Otherwise the identifier is set
			// to empty.
			if(disabled && n != null) {
				vr.setIdentifier(XmlSerializer.passThrough(n.getNodeValue()));
				return vr;
			}
			vr.setIdentifier("");
			return vr;
		} else {
			throw new XmlException(literals[0]);
		}
	}

}
