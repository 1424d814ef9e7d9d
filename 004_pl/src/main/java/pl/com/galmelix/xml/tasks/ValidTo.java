/*
 * Holds one XML element's text value, which is set directly through a constructor or read from a
 * DOM node by decode, and serialized through TransformBase.build by encodeXML; its names and
 * message come from a string table decoded once at class load.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class ValidTo extends TransformBase{
	
	private static final String[] strings;
	public static final String elementName;
	static {
		// Decodes the XOR-masked string table
		final String[] decoded = new String[3];
		int count = 0;
		final String data = "";
		final int dataLength = data.length();
		// Fixed length of the first entry; later lengths come from the character following each
		// entry, and that character is skipped.
		int chunkLength = 7;
		int pos = -1;
		while (true) {
			pos++;
			final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 115;
						break;
					case 1:
						mask = 92;
						break;
					case 2:
						mask = 25;
						break;
					case 3:
						mask = 16;
						break;
					case 4:
						mask = 22;
						break;
					case 5:
						mask = 121;
						break;
					default:
						mask = 44;
						break;
				}
				// Each char is XORed with 68 ^ mask, where index % 7 picks the mask; index 7 wraps
				// to case 0, giving 68 ^ 115.
				chars[index] ^= 68 ^ mask;
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) >= dataLength) {
				break;
			}
			chunkLength = data.charAt(pos);
		}
		strings = decoded;

		elementName = strings[0];
	}

	public ValidTo() {
	};

	public ValidTo(final String e) {
		this.value = e;
	};

	public byte[] encodeXML(final String encoding, final String xmlVersion) {
		// Passes table entry 0, which is also elementName, to build.
		return this.build(strings[0], encoding, xmlVersion);
	}

	public static ValidTo decode(final Node n) throws XmlException {
		final boolean enabled = DataObject.isEnabled();
		final String thisLocalName = n.getLocalName();
		// The local name is compared with table entry 1; a mismatch throws XmlException carrying
		// entry 2.
		if (thisLocalName.equals(strings[1])) {
			final ValidTo v = new ValidTo();
			v.setNode(n);
			final NodeList l = n.getChildNodes();
			final Node first = l.item(0);
			// With DataObject.isEnabled() false or no child node, the value is set to the empty
			// string.
			if (enabled) {
				if (first != null) {
					final String value = first.getNodeValue();
					v.setValue(XmlSerializer.passThrough(value));
					return v;
				}
			}
			v.setValue("");
			return v;
		}
		throw new XmlException(strings[2]);
	}
}
