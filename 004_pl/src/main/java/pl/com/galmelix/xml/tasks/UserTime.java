/*
 * Holds one XML element's text, which decode reads from a DOM node and encodeXML writes back
 * through TransformBase.build; its element name and error message come from a string table built
 * once at class load.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class UserTime extends TransformBase{
	private static final String[] strings;
	public static final String elementName;
	static {
		// Decodes the XOR-masked string table
		final String[] decoded = new String[3];
		int count = 0;
		final String data = "";
		final int dataLength = data.length();
		// The first entry's length is fixed; each later length is read from the character that
		// follows the previous entry.
		int chunkLength = 37;
		int pos = -1;
		while (true) {
			pos++;
			final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 64;
						break;
					case 1:
						mask = 73;
						break;
					case 2:
						mask = 111;
						break;
					case 3:
						mask = 35;
						break;
					case 4:
						mask = 50;
						break;
					case 5:
						mask = 18;
						break;
					default:
						mask = 27;
						break;
				}
				// Each char is XORed with 18 ^ mask, the mask chosen by index % 7; index 3 gives
				// 18 ^ 35.
				chars[index] ^= 18 ^ mask;
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) >= dataLength) {
				break;
			}
			chunkLength = data.charAt(pos);
		}
		strings = decoded;
		elementName = strings[1];
	}

	public byte[] encodeXML(final String encoding, final String xmlVersion) {
		return this.build(strings[2], encoding, xmlVersion);
	}

	public static UserTime decode(final Node n) throws XmlException {
		final boolean disabled = DataObject.isDisabled();
		final String thisLocalName = n.getLocalName();
		// A node with any other local name raises XmlException with table entry 0; a matching node
		// keeps its first child's value, or the empty string when there is none or
		// DataObject.isDisabled() is true.
		if (thisLocalName.equals(strings[1])) {
			final UserTime u = new UserTime();
			u.setNode(n);
			final NodeList l = n.getChildNodes();
			final Node first = l.item(0);
			if (!disabled) {
				if (first != null) {
					final String value = first.getNodeValue();
					u.setValue(XmlSerializer.passThrough(value));
					return u;
				}
			}
			u.setValue("");
			return u;
		}
		throw new XmlException(strings[0]);
	}

}
