/*
 * Wraps one identifier value as a single XML element on top of SignatureBase. parse rejects a node
 * whose local name differs from the table's first entry with an XmlException, then reads the first
 * child node's value through XmlSerializer.passThrough. encode passes the table's tag text, the
 * password and the salt to signBytes and returns its bytes.
 */
package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class SignedValue extends SignatureBase {

	private static final String[] strings = __decode();

	public static final String elementName = strings[0];

	/**
	 * Encodes this element as XML and returns its bytes.
	 */
	public byte[] encode(String password, String salt) {
		return signBytes(strings[1], password, salt);
	}

	public static SignedValue parse(Node node) throws XmlException {
		if (!node.getLocalName().equals(strings[0])) {
			throw new XmlException(strings[2]);
		}
		SignedValue value = new SignedValue();
		value.setNode(node);
		// Only the first child is read, so the value must be the leading child node.
		String bag = node.getChildNodes().item(0).getNodeValue();
		value.setIdentifier(XmlSerializer.passThrough(bag));
		return value;
	}

	/**
	 * Decodes the obfuscated string table; each chunk is preceded by its length.
	 */
	private static String[] __decode() {
		// Three chunks: the first is six chars long and each later one is preceded by its length
		// char. Each char is XORed with 99 ^ mask, the mask cycling through seven values by
		// position.
		String[] as = new String[3];
		int i = 0;
		String s = "";
		int j = "".length();
		int c = 6;
		int k = -1;
		while (true) {
			k++;
			char[] ac = s.substring(k, k + c).toCharArray();
			int i1 = 0;
			do {
				int mask;
				switch (i1 % 7) {
					case 0:
						mask = 114;
						break;
					case 1:
						mask = 71;
						break;
					case 2:
						mask = 46;
						break;
					case 3:
						mask = 126;
						break;
					case 4:
						mask = 101;
						break;
					case 5:
						mask = 1;
						break;
					default:
						mask = 89;
						break;
				}
				ac[i1] = (char) (ac[i1] ^ (99 ^ mask));
				i1++;
			} while (i1 < ac.length);
			as[i++] = new String(ac).intern();
			k += c;
			// Decoding ends once the position reaches the end of the data.
			if (k >= j) {
				return as;
			}
			c = s.charAt(k);
		}
	}

}
