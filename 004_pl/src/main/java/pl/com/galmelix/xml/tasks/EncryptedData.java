/*
 * Builds an EncryptedData from a DOM element by taking its first child that is a URI or
 * Base64Binary element and passing that child to the matching decode. encodeXML delegates to
 * DataObject.encodeXML with a tag from the string table. The static block builds that table once,
 * and the element name and both child names depend on it.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class EncryptedData extends DataObject {
	public static final String elementName;
	private static final String[] strings;

	// Decodes the class's string table from its packed form.
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 13;
		int pos = -1;
		int key = 26;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 115;
					break;
				case 1:
					mask = 97;
					break;
				case 2:
					mask = 105;
					break;
				case 3:
					mask = 53;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 35;
					break;
				default:
					mask = 33;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// Each later chunk length is stored as a char right after its chunk. When none remain,
			// the second part is processed once and then the loop ends.
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// The second part has its own packed string and key.
			packed = "";
			packedLength = "".length();
			chunkLength = 13;
			pos = -1;
			key = 63;
			lastPart = true;
		}
		strings = decoded;
		elementName = strings[3];
	}

	public EncryptedData() {
	}

	public byte[] encodeXML(String prefix, String document) {
		return super.encodeXML(strings[0], prefix, document);
	}

	public static EncryptedData decode(Node node) throws XmlException {
		EncryptedData encryptedData = new EncryptedData();

		boolean enabled = DataObject.isEnabled();

		encryptedData.setNode(node);

		NodeList nodes = node.getChildNodes();
		int n = 0;
		// Stops at the first URI or Base64Binary child.
		while (enabled && n < nodes.getLength()) {
			String localName = nodes.item(n).getLocalName();
			// Nodes with no local name, such as text or comment nodes, are skipped.
			if (localName == null) {
				n++;
				continue;
			}

			if (localName.equals(strings[4])) {
				URI uri = URI.decode(nodes.item(n));
				encryptedData.setURI(uri);
				break;
			}
			if (nodes.item(n).getLocalName().equals(strings[1])) {
				Base64Binary binary = Base64Binary.decode(nodes.item(n));
				encryptedData.setBase64Binary(binary);
				break;
			}
			n++;
		}
		// This check runs after the scan, so an element whose children are only text still passes,
		// with nothing set.
		if (nodes.getLength() == 0) {
			throw new XmlException(strings[2]);
		}
		return encryptedData;
	}
}
