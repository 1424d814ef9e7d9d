/*
 * Converts a DOM node with the expected local name into a ValueElement that holds its first
 * child's node value, passed through XmlSerializer.passThrough, or an empty string. buildPayload
 * passes strings6[0] to buildPayloadWithPrefix. Here the table order differs from the sibling
 * classes: index 1 holds the matched name and TYPE_NAME, and index 2 holds the error message.
 */
package pl.com.galmelix.xml.element.value;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class ValueElement extends TransformBase {

	public static final String TYPE_NAME;

	@Override
	public byte[] buildPayload(String first, String last, String id) {
		return buildPayloadWithPrefix(first, strings6[0], last, id);
	}

	public static ValueElement parse(Node node, int index) throws XmlException {
		if (node.getLocalName().equals(strings6[1])) {
			ValueElement value = new ValueElement();
			value.setNode(node);
			value.setIndex(index);
			// Reading only item(0) means a value split over several child nodes keeps just its
			// first piece.
			Node child = node.getChildNodes().item(0);
			String data = "";
			if (child != null && child.getNodeValue() != null) {
				data = XmlSerializer.passThrough(child.getNodeValue());
			}
			value.setValue(data);
			return value;
		} else {
			throw new XmlException(strings6[2]);
		}
	}
	
	private static final String[] strings6;

	static {
		String[] decoded = new String[3];
		decode("", '\u0017', 34, decoded, 0);
		strings6 = decoded;
		TYPE_NAME = strings6[1];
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
				// Seven mask values repeat by position, so character 8 uses the d == 1 value, 2.
				int l = d == 0 ? 27 : d == 1 ? 2 : d == 2 ? 81 : d == 3 ? 16 : d == 4 ? 29 : d == 5 ? 92 : 17;
				c[k] = (char) (c[k] ^ (key ^ l));
				k++;
			} while (k < c.length);
			target[count++] = new String(c).intern();
			j += segmentLength;
			if (j >= n) {
				return count;
			}
			// The length of each following segment is stored inline, just after the segment it
			// follows.
			segmentLength = encoded.charAt(j);
		}
	}
}
