/*
 * Wraps one XML element as a BaseEngine keyed by its first child's value: fromNode builds it from
 * a DOM node, and toBytes passes label, salt and key to the inherited signBytes. All names and
 * messages come from a masked string table unpacked once at class load.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.elements2.BaseEngine;

public class NodeElement extends BaseEngine {
	public byte[] toBytes(String salt, String key) {
		// Signs with table slot 0, while tag and the name check in fromNode use slot 2.
		return signBytes(names[0], salt, key);
	}

	private final static String[] names = decode("", 10);

	public static final String tag = names[2];

	public static NodeElement fromNode(Node node) throws XmlException {
		if (node.getLocalName().equals(names[2])) {
			NodeElement w = new NodeElement();
			w.setNode(node);
			// item(0) is null when the element has no children, so an empty element gets an empty
			// key; only the first child's value is read.
			Node child = node.getChildNodes().item(0);
			if (child != null) {
				w.setKey(XmlSerializer.passThrough(child.getNodeValue()));
			} else {
				w.setKey("");
			}
			return w;
		} else {
			throw new XmlException(names[1]);
		}
	}

	// Unmasks the packed string table: each XOR-masked segment is followed by the length of the next one
	private static String[] decode(String data, int length) {
		int[] mask = { 48, 71, 34, 32, 18, 69, 24 };
		String[] result = new String[3];
		int count = 0;
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int index = 0;
			do {
				// The mask repeats every seven characters, so character 7 is unmasked with the
				// same mask value as character 0.
				chars[index] = (char) (chars[index] ^ (25 ^ mask[index % 7]));
				index++;
			} while (index < chars.length);
			result[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return result;
			}
			length = data.charAt(pos);
			pos++;
		}
	}
}
