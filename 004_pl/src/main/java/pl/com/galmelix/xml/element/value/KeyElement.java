/*
 * Parses a DOM node with the expected local name into a KeyElement. Its value is the first child's
 * node value, run through XmlSerializer.passThrough, or an empty string when that child or its
 * value is missing. build delegates to the inherited buildPayloadWithPrefix and passes strings5[1]
 * after first. The static block fills strings5 and TYPE_NAME when the class loads.
 */
package pl.com.galmelix.xml.element.value;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class KeyElement extends TransformBase {

	public static final String TYPE_NAME;

	@Override
	public byte[] build(String first, String last, String id) {
		return buildPayloadWithPrefix(first, strings5[1], last, id);
	}

	public static KeyElement parse(Node node, int index) throws XmlException {
		if (node.getLocalName().equals(strings5[2])) {
			KeyElement key = new KeyElement();
			key.setNode(node);
			key.setIndex(index);
			// Only the first child node is read, and later text or element children add nothing to
			// the value.
			Node child = node.getChildNodes().item(0);
			String value = "";
			if (child != null && child.getNodeValue() != null) {
				value = XmlSerializer.passThrough(child.getNodeValue());
			}
			key.setValue(value);
			return key;
		} else {
			// A mismatched name fails with an XmlException carrying strings5[0].
			throw new XmlException(strings5[0]);
		}
	}
	
	private static final String[] strings5;

	static {
		String[] decoded = new String[3];
		decode("", '4', 1, decoded, 0);
		strings5 = decoded;
		TYPE_NAME = strings5[2];
	}

	// decodes length-prefixed segments of an encoded string table into target, returns the new count
	private static int decode(String encoded, char segmentLength, int key, String[] target, int count) {
		int n = encoded.length();
		int j = -1;
		while (true) {
			j++;
			char[] c = encoded.substring(j, j + segmentLength).toCharArray();
			int k = 0;
			do {
				int d = k % 7;
				// The mask cycles every seven characters, so position 7 reuses the d == 0 value,
				// 22.
				int l = d == 0 ? 22 : d == 1 ? 85 : d == 2 ? 85 : d == 3 ? 57 : d == 4 ? 114 : d == 5 ? 50 : 116;
				c[k] = (char) (c[k] ^ (key ^ l));
				k++;
			} while (k < c.length);
			target[count++] = new String(c).intern();
			j += segmentLength;
			if (j >= n) {
				return count;
			}
			segmentLength = encoded.charAt(j);
		}
	}
}
