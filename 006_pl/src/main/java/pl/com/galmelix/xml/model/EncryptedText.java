/*
 * Models a single XML element whose name is the third entry of a decoded string table and whose
 * error message is the second, the reverse of the order in the sibling model classes.
 * Serialization and parsing both depend on that table being ready, which class loading guarantees.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class EncryptedText extends AbstractSerializer{
	public static final String ELEMENT_NAME;
	private static final String[] strings;
	static {
		// Three segments are decoded, the first 10 chars long and each later one led by a length
		// char.
		String[] decoded = new String[3];
		int i = 0;
		String enc = "";
		int len = enc.length();
		int off = 10;
		int pos = -1;
		while(true) {
			pos++;
			char[] chars = enc.substring(pos, pos + off).toCharArray();
			for(int j = 0; j < chars.length; j++) {
				int mask;
				switch(j % 7) {
					case 0: mask = 110; break;
					case 1: mask = 61; break;
					case 2: mask = 14; break;
					case 3: mask = 102; break;
					case 4: mask = 66; break;
					case 5: mask = 117; break;
					default: mask = 85; break;
				}
				// The per-position key is 122 ^ mask, for example 122 ^ 110 = 20 at position 0,
				// and it repeats with period 7.
				chars[j] = (char) (chars[j] ^ (122 ^ mask));
			}
			decoded[i++] = new String(chars).intern();
			// each following segment is prefixed by its length
			if((pos += off) < len) {
				off = enc.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
		// The element name is index 2 here, unlike the sibling classes, so the index check in
		// fromNode must match.
		ELEMENT_NAME = strings[2];
	}

	public byte[] transform(final String saltIvMac, final String encryptedBase64KeyBytesString) {
		return serializeWith(strings[0], saltIvMac, encryptedBase64KeyBytesString);
	}

	/**
	 * @category Static factories
	 */
	public static EncryptedText fromNode(final Node n) throws XmlException {
		String[] flags = AbstractSerializer.getStrings();
		// Validates the local name against index 2 and reports index 1 on mismatch.
		if(! n.getLocalName().equals(strings[2])) throw new XmlException(strings[1]);
		EncryptedText et = new EncryptedText();
		et.setNode(n);
		Node identity = n.getChildNodes().item(0);
		// Header text comes from the node's first child only when that child exists and getStrings
		// is non-null.
		et.setHeader(flags != null && identity != null ? DomSerializer.identity(identity.getNodeValue()) : "");
		return et;
	}

}
