/*
 * Builds and parses one XML element whose name, error message and serialization format are all
 * read from a private table that the static block decodes. Callers either call transform to get
 * serialized bytes or call fromNode to check a parsed node and wrap it, with its first child's
 * text as the header.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class EncryptedKey extends AbstractSerializer {
	public static final String ELEMENT_NAME;
	private static final String[] strings;
	static {

		// Strings are filled in decode order, so the indices used below depend on that order.
		String[] decoded = new String[3];
		int i = 0;
		String enc = "";
		int len = enc.length();
		// Length of the first segment; every later length is read from the char that precedes its
		// segment.
		int off = 13;
		int offset = -1;

		while (true) {
			offset++;
			char[] chars = enc.substring(offset, offset + off).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0: mask = 61; break;
					case 1: mask = 45; break;
					case 2: mask = 27; break;
					case 3: mask = 81; break;
					case 4: mask = 6; break;
					case 5: mask = 2; break;
					default: mask = 97; break;
				}
				// The combined key for position j is 124 ^ mask; for j = 0 that is 124 ^ 61 = 65,
				// and it cycles after 7 chars.
				chars[j] = (char) (chars[j] ^ (124 ^ mask));
			}
			decoded[i++] = new String(chars).intern();
			// each following segment is prefixed by its length
			if ((offset += off) < len) {
				off = enc.charAt(offset);
				continue;
			}
			break;
		}
		strings = decoded;
		ELEMENT_NAME = strings[1];
	}

	public byte[] transform(final String encryptedIvBytesString, final String encryptedSaltedMacKeyStringsBytesString) {
		// The first decoded string is passed as the format, and the two arguments follow
		// unchanged.
		return serializeWith(strings[0], encryptedIvBytesString, encryptedSaltedMacKeyStringsBytesString);
	}

	/**
	 * @category Static factories
	 */
	public static EncryptedKey fromNode(final Node n) throws XmlException {
		String[] flags = AbstractSerializer.getStrings();
		// A name mismatch aborts with the third decoded string before any instance is created.
		if(! n.getLocalName().equals(strings[1])) throw new XmlException(strings[2]);
		EncryptedKey ek = new EncryptedKey();
		ek.setNode(n);
		Node identity = n.getChildNodes().item(0);
		// Without a first child, or with a null array from getStrings, the header falls back to
		// the empty string.
		ek.setHeader(flags != null && identity != null ? DomSerializer.identity(identity.getNodeValue()) : "");
		return ek;
	}

}
