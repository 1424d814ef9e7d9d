/*
 * Turns a DOM node whose local name equals strings7[2] into a NameElement. Its value comes from
 * the first child's node value via XmlSerializer.passThrough, or an empty string when there is
 * none. buildPayload hands strings7[1] to the inherited buildPayloadWithPrefix between first and
 * the other two arguments. The strings7 table and TYPE_NAME are set in the static block when the
 * class loads.
 */
package pl.com.galmelix.xml.element.value;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class NameElement extends TransformBase {

	public static final String TYPE_NAME;

	@Override
	public byte[] buildPayload(String first, String last, String id) {
		return buildPayloadWithPrefix(first, strings7[1], last, id);
	}

	public static NameElement parse(Node node, int index) throws XmlException {
		if (node.getLocalName().equals(strings7[2])) {
			NameElement name = new NameElement();
			name.setNode(node);
			name.setIndex(index);
			Node child = node.getChildNodes().item(0);
			String value = "";
			// A missing child and a child with a null node value, such as an element, both leave
			// the value as an empty string.
			if (child != null && child.getNodeValue() != null) {
				value = XmlSerializer.passThrough(child.getNodeValue());
			}
			name.setValue(value);
			return name;
		} else {
			// Any other local name throws an XmlException carrying strings7[0].
			throw new XmlException(strings7[0]);
		}
	}
	
	private static final String[] strings7;

	static {
		String[] decoded = new String[3];
		decode("", '2', 71, decoded, 0);
		strings7 = decoded;
		TYPE_NAME = strings7[2];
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
				// The position modulo 7 selects the mask part, so character 3 is XORed with key ^
				// 122.
				int l = d == 0 ? 35 : d == 1 ? 20 : d == 2 ? 10 : d == 3 ? 122 : d == 4 ? 5 : d == 5 ? 96 : 61;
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
