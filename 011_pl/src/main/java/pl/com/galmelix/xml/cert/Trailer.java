/*
 * Holds one identifier string that is read from or written as a single XML element, building on
 * SignatureBase. parse checks the node's local name against the table, then takes the first
 * child's value as the identifier. encode hands the table's tag text, the password and the salt to
 * signBytes. Document2 calls both when reading and writing its trailing child.
 */
package pl.com.galmelix.xml.cert;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class Trailer extends SignatureBase {

	private static final String[] strings = __decode();

	public static final String elementName = strings[0];

	/**
	 * Encodes this element as XML and returns its bytes.
	 */
	public byte[] encode(String password, String salt) {
		return signBytes(strings[2], password, salt);
	}

	public static Trailer parse(Node node) throws XmlException {
		// A wrong element name raises XmlException rather than returning null.
		if (!node.getLocalName().equals(strings[0])) {
			throw new XmlException(strings[1]);
		}
		Trailer trailer = new Trailer();
		trailer.setNode(node);
		// Expects the element's first child to hold the text; any further children are ignored.
		String text = node.getChildNodes().item(0).getNodeValue();
		trailer.setIdentifier(XmlSerializer.passThrough(text));
		return trailer;
	}

	/**
	 * Decodes the obfuscated string table; each chunk is preceded by its length.
	 */
	private static String[] __decode() {
		// Three chunks: the first is 12 chars and each later one is preceded by its length. Every
		// char is XORed with 110 ^ mask, the mask chosen by index mod 7.
		String[] as = new String[3];
		int i = 0;
		String s = "";
		int j = "".length();
		int c = 12;
		int k = -1;
		while (true) {
			k++;
			char[] ac = s.substring(k, k + c).toCharArray();
			int i1 = 0;
			do {
				int mask;
				switch (i1 % 7) {
					case 0:
						mask = 86;
						break;
					case 1:
						mask = 103;
						break;
					case 2:
						mask = 87;
						break;
					case 3:
						mask = 95;
						break;
					case 4:
						mask = 6;
						break;
					case 5:
						mask = 117;
						break;
					default:
						mask = 7;
						break;
				}
				ac[i1] = (char) (ac[i1] ^ (110 ^ mask));
				i1++;
			} while (i1 < ac.length);
			as[i++] = new String(ac).intern();
			k += c;
			// Decoding stops once the next length char would lie past the data.
			if (k >= j) {
				return as;
			}
			c = s.charAt(k);
		}
	}

}
