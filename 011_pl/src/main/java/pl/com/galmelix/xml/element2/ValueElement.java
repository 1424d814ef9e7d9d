/*
 * Models an element whose identifier comes from its first child's text. fromNode compares the
 * node's local name with a table entry and throws an XmlException carrying another entry when they
 * differ; otherwise it decodes the first child's value through XmlSerializer.decode. When
 * PanelElement's shared table is null or the node has no child, the identifier is set to the empty
 * string instead. toBytes hands serialisation to the inherited signBytes, using the same table
 * entry that TAG_NAME holds.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.signing2.SignatureBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class ValueElement extends SignatureBase {
	public static final String TAG_NAME;
	private static final String[] strings;
	static {
		// Decodes the string table from one encoded block split into length-prefixed chunks
		final String[] decoded = new String[3];
		int count = 0;
		final String data = "";
		final int dataLength = data.length();
		char chunkLength = '\t';
		int pos = -1;
		while (true) {
			pos++;
			final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 44;
					break;
				case 1:
					mask = 97;
					break;
				case 2:
					mask = 121;
					break;
				case 3:
					mask = 34;
					break;
				case 4:
					mask = 53;
					break;
				case 5:
					mask = 113;
					break;
				default:
					mask = 106;
					break;
				}
				// The key is fixed at 35 here, and only one block is read, so the loop ends after
				// that block's last chunk.
				chars[k] = (char) (chars[k] ^ (35 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
		TAG_NAME = strings[2];
	}

	private static XmlException passThrough(final XmlException ex) {
		return ex;
	}

	public ValueElement(final String identifier) {
		this.identifier = identifier;
	}

	public byte[] toBytes(final String s, final String s2) {
		return this.signBytes(ValueElement.strings[2], s, s2);
	}

	public ValueElement() {
	}

	public static ValueElement fromNode(final Node node) throws XmlException {
		final String[] stringTable = PanelElement.getStringTable();
		if (node.getLocalName().equals(ValueElement.strings[0])) {
			final ValueElement valueElement = new ValueElement();
			valueElement.setNode(node);
			// Only the first child is used, and item(0) is null when the node has no children.
			final Node item = node.getChildNodes().item(0);
			if (stringTable != null && item != null) {
				try {
					// Any XmlException from decoding goes unchanged to the caller, and no element
					// is returned.
					valueElement.setIdentifier(XmlSerializer.decode(item.getNodeValue()));
				} catch (XmlException ex) {
					throw passThrough(ex);
				}
				return valueElement;
			}
			// Reached when the table is null or there is no child, so such an element gets an
			// empty identifier instead of failing.
			valueElement.setIdentifier("");
			return valueElement;
		}
		throw new XmlException(ValueElement.strings[1]);
	}
}
