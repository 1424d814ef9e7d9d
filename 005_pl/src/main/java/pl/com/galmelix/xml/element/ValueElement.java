/*
 * Wraps one XML element as a BaseEngine keyed by its first child's value: fromNode reads it from a
 * DOM node, and toBytes passes tag, salt and key to the inherited signBytes. Names and messages
 * come from a masked table unpacked once at class load.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.elements2.BaseEngine;

public class ValueElement extends BaseEngine {
	public byte[] toBytes(String salt, String key) {
		return signBytes(tag, salt, key);
	}

	private final static String[] names = decode("", 42);

	public static final String tag = names[2];

	public static ValueElement fromNode(Node node) throws XmlException {
		if (node.getLocalName().equals(names[1])) {
			ValueElement w = new ValueElement();
			w.setNode(node);
			// item(0) is null for an element with no children, which gives an empty key; if the
			// text is split over several child nodes, only the first part is kept.
			Node child = node.getChildNodes().item(0);
			if (child != null) {
				w.setKey(XmlSerializer.identity(child.getNodeValue()));
			} else {
				w.setKey("");
			}
			return w;
		} else {
			throw new XmlException(names[0]);
		}
	}

	// Unmasks the packed string table: each XOR-masked segment is followed by the length of the next one
	private static String[] decode(String data, int length) {
		int[] mask = { 50, 4, 112, 40, 110, 68, 21 };
		// Room for exactly three strings, so the packed data must hold no more than three
		// segments.
		String[] result = new String[3];
		int count = 0;
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (76 ^ mask[index % 7]));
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
