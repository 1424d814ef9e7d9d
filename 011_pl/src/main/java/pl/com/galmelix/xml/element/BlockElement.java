/*
 * Wraps a DOM node as an envelope element that can be read back from XML and encoded to bytes. The
 * static block fills the string table and tagName before either method runs, and both methods look
 * up their names and messages in that table. parse records the node, may attach the first key-info
 * child it finds, and rejects a node with no children. encode hands off to the inherited
 * buildMessage.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class BlockElement extends AbstractEnvelope {
	
	/**
	 * Passes the first table entry, the XML and the charset name to buildMessage and returns its
	 * bytes unchanged.
	 */
	public byte[] encode(String xml, String charsetName) {
		return buildMessage(strings[0], xml, charsetName);
	}

	public static final String tagName;
	private static final String[] strings;

	// Decodes the string table: each part is XOR-ed with the part key and a seven-entry mask.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Holds the length of the part being read; after each part, the next char of packed gives
		// the following part's length.
		char partLength = '\n';
		int pos = -1;
		outer:
		while (true) {
			int key = 76;
			pos++;
			String part = packed.substring(pos, pos + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int j = 0;
				do {
					int mask;
					switch (j % 7) {
						case 0:
							mask = 52;
							break;
						case 1:
							mask = 93;
							break;
						case 2:
							mask = 48;
							break;
						case 3:
							mask = 64;
							break;
						case 4:
							mask = 107;
							break;
						case 5:
							mask = 41;
							break;
						default:
							mask = 126;
							break;
					}
					// With key 76 and mask 52 at j=0, each char is XOR-ed with 76^52=120.
					chars[j] = (char) (chars[j] ^ (key ^ mask));
					j++;
				} while (j < chars.length);
				String value = new String(chars).intern();
				// Stage -1 marks the first pass, which uses key 76; later passes switch to key 52
				// and stage 0.
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((pos += partLength) < packedLength) {
							partLength = packed.charAt(pos);
							break;
						}
						strings = decoded;
						tagName = strings[2];
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += partLength) < packedLength) {
							partLength = packed.charAt(pos);
							continue outer;
						}
						packed = "";
						packedLength = packed.length();
						partLength = '\n';
						pos = -1;
						break;
				}
				key = 52;
				pos++;
				part = packed.substring(pos, pos + partLength);
				stage = 0;
			}
		}
	}
	
	public static BlockElement parse(Node node) throws XmlException {
		BlockElement msg = new BlockElement();
		msg.setNode(node);
		NodeList children = node.getChildNodes();
		boolean y = AbstractEnvelope.isDisabled();
		// Children are only read while the flag is set; the first key info element ends the scan.
		if (y) {
			for (int i = 0; i < children.getLength(); i++) {
				// Text and comment children have no local name, so they are skipped before the
				// name comparison.
				if (children.item(i).getLocalName() == null) {
					continue;
				}
				if (children.item(i).getLocalName().equals(strings[1])) {
					UriResource keyInfo = UriResource.fromNode(children.item(i));
					msg.setKeyInfo(keyInfo);
					break;
				}
			}
		}
		
		// This runs after the scan, so a node with no children still gets its node set but fails
		// here with table entry 3 as the message.
		if (children.getLength() == 0) {
			throw new XmlException(strings[3]);
		}
		return msg;
	}
}
