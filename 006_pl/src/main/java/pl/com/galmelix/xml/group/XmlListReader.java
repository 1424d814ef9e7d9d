/*
 * Wraps a DOM element as an envelope whose signer or encrypter comes from its first recognised
 * child, with element names and error text taken from a string table filled once by the static
 * initialiser. parse scans the children, and build passes the table's name to the inherited build.
 */
package pl.com.galmelix.xml.group;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model.AbstractEnvelope;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.FileLocation;

public class XmlListReader extends AbstractEnvelope {
	public static String name;

	public byte[] build(String algorithm, String keyPassword) {
		return build(XmlListReader.name, algorithm, keyPassword);
	}

	public static XmlListReader parse(Node node) throws XmlException {
		// With the 0x72 default from XmlReaderBase the loop runs, but after setFlag(0) it exits at
		// once and nothing is set.
		int flag = XmlReaderBase.getFlag();
		XmlListReader instance = new XmlListReader();
		instance.setNode(node);
		NodeList childes = node.getChildNodes();
		// only the first recognised child element is read
		for (int n = 0; n < childes.getLength(); n++) {
			if (flag == 0) {
				break;
			}
			String value = childes.item(n).getLocalName();
			if (value == null) {
				continue;
			}
			if (value.equals(names[0])) {
				instance.setSigner(FileLocation.fromNode(childes.item(n)));
				break;
			}
			if (value.equals(names[1])) {
				instance.setEncrypter(BinaryData.fromNode(childes.item(n)));
				break;
			}
		}
		// Only a childless node is rejected, so unmatched children still yield an instance with
		// neither part set.
		if (childes.getLength() == 0)
			throw new XmlException((names[2] + name) + names[3]);
		return instance;

	}

	private final static String[] names;

	// decodes the string table of this class
	static {
		String[] decoded = new String[5];
		int count = 0;
		String defs = "";
		int length = defs.length();
		char k = 3;
		int i = -1;
		int key = 65;
		boolean last = false;
		while (true) {
			i++;
			char[] ara = defs.substring(i, i + k).toCharArray();
			int ptr = 0;
			do {
				int mask;
				switch (ptr % 7) {
				case 0:
					mask = 21;
					break;
				case 1:
					mask = 111;
					break;
				case 2:
					mask = 115;
					break;
				case 3:
					mask = 12;
					break;
				case 4:
					mask = 44;
					break;
				case 5:
					mask = 108;
					break;
				default:
					mask = 77;
					break;
				}
				// The mask cycles every 7 positions, and at position 0 here key ^ mask is 65 ^ 21
				// = 84.
				ara[ptr] = (char) (ara[ptr] ^ (key ^ mask));
				ptr++;
			} while (ptr < ara.length);
			decoded[count++] = new String(ara).intern();
			// i now points at the char giving the next segment's length.
			if ((i += k) < length) {
				k = defs.charAt(i);
				continue;
			}
			if (last) {
				break;
			}
			defs = "";
			length = defs.length();
			k = 5;
			i = -1;
			key = 120;
			last = true;
		}
		names = decoded;
		name = names[4];
	}
}
