/*
 * Decodes a three-entry string table once at class load and uses it to name the mapped XML
 * element, build that element through serializeWith, and check and read it back from a DOM node;
 * fromNode needs the table ready, and the static block guarantees that before any call.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class EncryptedIv extends AbstractSerializer {
	public static final String ELEMENT_NAME;
	private static final String[] strings;
	static {
		// The first segment is 24 chars long; each later one is preceded by one char holding its
		// length, which off++ steps over on the next pass.
		String[] decoded = new String[3];
		String identity = "";
		int status = identity.length(), l = 24, off = -1, i = 0;
		while (true) {
			off++;
			char[] chars = identity.substring(off, off + l).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0: mask = 4; break;
					case 1: mask = 73; break;
					case 2: mask = 17; break;
					case 3: mask = 95; break;
					case 4: mask = 86; break;
					case 5: mask = 92; break;
					default: mask = 26; break;
				}
				// The key repeats every 7 positions, so position 0 uses 96 ^ 4 = 100 and position
				// 1 uses 96 ^ 73 = 41.
				chars[j] = (char) (chars[j] ^ (96 ^ mask));
			}
			decoded[i++] = new String(chars).intern();
			// each following segment is prefixed by its length
			if ((off += l) < status) {
				l = identity.charAt(off);
				continue;
			}
			break;
		}
		strings = decoded;
		ELEMENT_NAME = strings[1];
	}

	public byte[] transform(final String encryptedIvBytesString, final String saltLength) {
		return serializeWith(strings[0], encryptedIvBytesString, saltLength);
	}

	/**
	 * @category Static factories
	 */
	public static EncryptedIv fromNode(final Node n) throws XmlException {
		String[] flags = AbstractSerializer.getStrings();
		// Index 1 is the element name and index 2 the error text.
		if(! n.getLocalName().equals(strings[1])) throw new XmlException(strings[2]);
		EncryptedIv eiv = new EncryptedIv();
		eiv.setNode(n);
		Node identity = n.getChildNodes().item(0);
		// Header is the identity result of the first child's value only when the base class
		// returns a non-null array and a child exists; otherwise it is empty.
		eiv.setHeader(flags != null && identity != null ? DomSerializer.identity(identity.getNodeValue()) : "");
		return eiv;
	}

}
