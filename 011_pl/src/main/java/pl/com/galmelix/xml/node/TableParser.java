/*
 * Builds a TableParser from a DOM node by matching its direct children against a decoded table of
 * local names, keeping one match as UriResource key info and another as EncodedDataElement data.
 * The static initializer fills strings and elementName, which parse, its error message and toBytes
 * all read.
 */
package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.AbstractEnvelope;
import pl.com.galmelix.xml.element.EncodedDataElement;
import pl.com.galmelix.xml.element.UriResource;

public class TableParser extends AbstractEnvelope {

	public static String elementName;
	private static final String[] strings;

	/**
	 * Only direct children are checked, by local name. Entry 0 selects key info and entry 3
	 * selects encrypted data, and a later match overwrites an earlier one.
	 */
	public static TableParser parse(Node node) throws XmlException {
		TableParser element = new TableParser();
		element.setNode(node);

		NodeList nodem = node.getChildNodes();
		for (int i = 0; i < nodem.getLength(); i++) {
			String nodeName = nodem.item(i).getLocalName();

			if (strings[0].equals(nodeName)) {
				UriResource ckInfo = UriResource.fromNode(nodem.item(i));
				element.setKeyInfo(ckInfo);
			} else if (strings[3].equals(nodem.item(i)
					.getLocalName())) {
				EncodedDataElement ced = EncodedDataElement.fromNode(nodem
						.item(i));
				element.setEncryptedData(ced);
			}
		}

		// This counts every child, not matches, so a node with only text children returns an
		// element with neither field set.
		if (nodem.getLength() == 0)
			throw new XmlException(strings[4] + elementName + strings[2]);

		return element;
	}

	/**
	 * Both URIs go to buildMessage unchanged, together with this class's elementName.
	 */
	public byte[] toBytes(String signatureUri, String digestUri) {
		return buildMessage(elementName, signatureUri, digestUri);
	}

	// Decodes the class's string table.
	static {
		// Each length-prefixed part is XOR-ed char by char with key ^ mask, the mask cycling over
		// the index with period 7. Pass -1 uses key 37 and pass 0 uses key 122. When pass 0 ends,
		// decoded becomes strings, and entry 1 becomes elementName.
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = 3;
		int pos = -1;
		outer: while (true) {
			int key = 37;
			pos++;
			String part = packed.substring(pos, pos + partLength);
			int pass = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int j = 0;
				do {
					int mask;
					switch (j % 7) {
					case 0:
						mask = 9;
						break;
					case 1:
						mask = 86;
						break;
					case 2:
						mask = 93;
						break;
					case 3:
						mask = 51;
						break;
					case 4:
						mask = 95;
						break;
					case 5:
						mask = 3;
						break;
					default:
						mask = 10;
						break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ mask));
					j++;
				} while (j < chars.length);
				String value = new String(chars).intern();
				switch (pass) {
				case 0:
					decoded[count++] = value;
					if ((pos += partLength) < packedLength) {
						partLength = packed.charAt(pos);
						break;
					}
					strings = decoded;
					elementName = strings[1];
					break outer;
				default:
					decoded[count++] = value;
					if ((pos += partLength) < packedLength) {
						partLength = packed.charAt(pos);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					partLength = 12;
					pos = -1;
					break;
				}
				key = 122;
				pos++;
				part = packed.substring(pos, pos + partLength);
				pass = 0;
			}
		}
	}
}
