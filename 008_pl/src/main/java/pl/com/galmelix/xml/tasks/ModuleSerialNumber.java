/*
 * Wraps one text value as a serial-number element. decode accepts a node only when its local name
 * equals labels[0], and it takes its text from the node's first child. encodeXML passes labels[2]
 * to the inherited buildSignedElement.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class ModuleSerialNumber extends XmlElementBase {
	public final static String tagName;
	/**
	 * Index 0 is the accepted tag name, index 1 the error message for a wrong node, and index 2
	 * the name used when encoding.
	 */
	private final static String[] labels;
	public ModuleSerialNumber() {
		super();
	}
	public ModuleSerialNumber(String value) {
		this.value = value;
	}
	public byte[] encodeXML(String localPrefix, String tagPrefix) {
		return buildSignedElement(labels[2], localPrefix,tagPrefix);
	}
	public static ModuleSerialNumber decode(Node node) throws XmlException {
		if (node.getLocalName().equals(labels[0])) {
			ModuleSerialNumber result = new ModuleSerialNumber();
			result.setNode(node);
			// Reads only the first child node's value, so the node must have at least one child.
			result.setValue(node.getChildNodes().item(0).getNodeValue());
			return result;
		} else
			throw new XmlException(labels[1]);
	}
	static {
		String[] strings3 = new String[3];
		int l = 0;
		String encoded = "";
		int m = encoded.length();
		char charBc = 18;
		int i = -1;
		// decrypts the string table; every entry after the first is preceded by its length
		while (true) {
			i++;
			char[] charBb = encoded.substring(i, i + charBc).toCharArray();
			int i2 = 0;
			do {
				int mask;
				switch (i2 % 7) {
				case 0:
					mask = 47;
					break;
				case 1:
					mask = 71;
					break;
				case 2:
					mask = 76;
					break;
				case 3:
					mask = 40;
					break;
				case 4:
					mask = 53;
					break;
				case 5:
					mask = 66;
					break;
				default:
					mask = 120;
				}
				// One part with a fixed key of 80, so each char is XORed with 80 ^ mask; position
				// 2, for example, uses 80 ^ 76 = 28.
				charBb[i2] = (char) (charBb[i2] ^ (80 ^ mask));
				i2++;
			} while (i2 < charBb.length);
			strings3[l++] = new String(charBb).intern();
			// Moves past the entry; the next char is the length of the following entry, and the
			// loop ends once the data runs out.
			if ((i += charBc) < m) {
				charBc = encoded.charAt(i);
			} else {
				break;
			}
		}
		labels = strings3;
		tagName = labels[0];
	}
}
