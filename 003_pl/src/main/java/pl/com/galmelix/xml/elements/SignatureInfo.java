/*
 * Models an XML element that wraps a single Section2 key value, parsed from a DOM node and written
 * back as bytes. parse rejects a node with no children, then takes the first child whose local
 * name equals labels[1] as the key value. If no child matches, keyValue stays null. write emits a
 * prefixed start with active, the key value's bytes, then labels[0], so keyValue must be set by
 * parse or setKeyValue before write is called.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureInfo extends XmlNodeHolder {
	private static final String[] labels;
	static {
		final String[] x = new String[4];
		int count = decrypt(x, 0, "", 17, 127);
		// Starts at the index returned by the first call, so both batches land in the one array of
		// four.
		decrypt(x, count, "", 17, 105);
		labels = x;
	}

	public static final String elementName = labels[0];

	private Section2 keyValue;

	// Splits the data into length-prefixed segments and XOR-decodes each one
	// with the key combined with a positional mask.
	private static int decrypt(String[] target, int index, String data,
			int segmentLength, int key) {
		int length = data.length();
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + segmentLength)
					.toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 67;
					break;
				case 1:
					mask = 27;
					break;
				case 2:
					mask = 77;
					break;
				case 3:
					mask = 69;
					break;
				case 4:
					mask = 122;
					break;
				case 5:
					mask = 81;
					break;
				default:
					mask = 106;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			target[index++] = new String(chars).intern();
			position += segmentLength;
			if (position >= length)
				return index;
			segmentLength = data.charAt(position);
		}
	}

	public byte[] write(String prefix, String spacePrefix) {
		XmlWriter xmlWriter = new XmlWriter(prefix, spacePrefix);

		xmlWriter.writePrefixed(labels[2], this.active);
		// Requires a non-null keyValue; if it is null, this call on it fails.
		xmlWriter.writeRawBytes(keyValue.toBytes(prefix, spacePrefix));
		xmlWriter.writeOpenTag(labels[0]);

		return xmlWriter.getOutput();
	}

	public static SignatureInfo parse(Node node) throws XmlException {
		SignatureInfo signatureInfo = new SignatureInfo();

		NodeList nodes = node.getChildNodes();

		// Runs before setNode, so a rejected node is never attached to the new object.
		if (nodes.getLength() == 0)
			throw new XmlException(labels[3]);

		signatureInfo.setNode(node);

		for (int i = 0; i < nodes.getLength(); i++) {
			String name = nodes.item(i).getLocalName();
			if (name != null) {
				if (name.equals(labels[1])) {
					Section2 section2 = Section2.fromNode(nodes
							.item(i));
					signatureInfo.setKeyValue(section2);
					// Returns at the first match, so any later child with the same name is
					// ignored.
					return signatureInfo;
				}
			}
		}
		// Reached when no child matched, leaving keyValue null.
		return signatureInfo;
	}

	public Section2 getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(Section2 keyValue) {
		this.keyValue = keyValue;
	}

}
