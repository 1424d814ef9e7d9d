/*
 * Maps one XML element to an object holding its text value. fromNode reads a DOM node into a
 * Base64Binary2, and encode writes one back through the inherited buildSignedElement. A static
 * initializer fills labels once when the class loads: labels[2] is the expected local name and
 * also elementName, labels[1] is the rejection message, and labels[0] is passed to encode.
 */
package pl.com.galmelix.xml.tasks.encoding;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.model2.XmlElementBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.DomSerializer;

public class Base64Binary2 extends XmlElementBase {

	public static final String elementName;

	private static final String[] labels;
	static {
		String[] ss = new String[3];
		int count = 0;
		String s = "";
		int length = '\t';
		int key = 82;
		int[] mask = { 122, 18, 95, 11, 64, 68, 13 };
		int pos = 0;
		// length-prefixed chunks, each XOR-ed with the key and the mask
		while (true) {
			char[] cs = s.substring(pos, pos + length).toCharArray();
			int n = 0;
			do {
				cs[n] = (char) (cs[n] ^ (key ^ mask[n % 7]));
				n++;
			} while (n < cs.length);
			ss[count++] = new String(cs).intern();
			pos += length;
			if (pos >= s.length()) {
				break;
			}
			// The character right after a chunk is read as the next chunk's length, and pos skips
			// past it, so prefixes never reach the XOR step.
			length = s.charAt(pos);
			pos++;
		}
		labels = ss;
		elementName = labels[2];
	}

	public byte[] encode(String path, String name) {
		return buildSignedElement(labels[0], path, name);
	}

	public Base64Binary2(String label) {
		value = label;
	}

	public Base64Binary2() {
	}

	public static Base64Binary2 fromNode(Node node) throws XmlException {
		// flags is null only when isActive() returns true, and only then is the child text copied
		// below.
		String[] flags = isActive() ? null : new String[0];
        // check tag name
        String localName = node.getLocalName();
        if (!(localName.equals(labels[2]))) {
            throw new XmlException(labels[1]);
        }

        Base64Binary2 base64Binary2 = new Base64Binary2();
        base64Binary2.setNode(node);

        // content
        NodeList childNodes1 = node.getChildNodes();
        // textContent
        Node item = childNodes1.item(0);
        // Only the first child node is read, so text split across several child nodes is cut at
        // the first one.
        if(flags == null && item!= null) {
            base64Binary2.setValue(DomSerializer.identity(item.getNodeValue()));
        } else {
            // When the object is not active or the element has no children, the value becomes the
            // empty string, never null.
            base64Binary2.setValue("");
        }

        return base64Binary2;
    }

}
