/*
 * Same envelope parsing as the other group readers, but the flag comes from flagInverse, so the
 * loop test is reversed and it stops when the inverse is non-zero. names[0] and names[1] select
 * signer and encrypter, names[2] becomes name, and names[3] and names[4] wrap the error text.
 */
package pl.com.galmelix.xml.group;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model.AbstractEnvelope;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.FileLocation;

public class XmlTableReader extends AbstractEnvelope {
	public static String name;

	public byte[] build(String algorithm, String keyPassword) {
		return build(XmlTableReader.name, algorithm, keyPassword);
	}

	public static XmlTableReader parse(Node node) throws XmlException {
		XmlTableReader instance = new XmlTableReader();
		instance.setNode(node);
		NodeList childes = node.getChildNodes();
		// flagInverse maps 0 to 1 and anything else to 0, so with the 0x72 default it gives 0 and
		// the children are scanned.
		int flag = XmlReaderBase.flagInverse();
		// only the first recognised child element is read
		for (int n = 0; n < childes.getLength(); n++) {
			if (flag != 0) {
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
		// Only a node without any children throws, and having no matching child is not an error.
		if (childes.getLength() == 0)
			throw new XmlException((names[3] + name) + names[4]);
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
		int key = 103;
		boolean last = false;
		while (true) {
			i++;
			char[] ara = defs.substring(i, i + k).toCharArray();
			int ptr = 0;
			do {
				int mask;
				switch (ptr % 7) {
				case 0:
					mask = 17;
					break;
				case 1:
					mask = 105;
					break;
				case 2:
					mask = 62;
					break;
				case 3:
					mask = 64;
					break;
				case 4:
					mask = 101;
					break;
				case 5:
					mask = 73;
					break;
				default:
					mask = 97;
					break;
				}
				// Here position 0 gives 103 ^ 17 = 118.
				ara[ptr] = (char) (ara[ptr] ^ (key ^ mask));
				ptr++;
			} while (ptr < ara.length);
			decoded[count++] = new String(ara).intern();
			// When i passes length the table is done, and the second pass or the exit follows.
			if ((i += k) < length) {
				k = defs.charAt(i);
				continue;
			}
			if (last) {
				break;
			}
			defs = "";
			length = defs.length();
			k = 24;
			i = -1;
			key = 31;
			last = true;
		}
		names = decoded;
		name = names[2];
	}
}
