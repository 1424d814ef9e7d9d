/*
 * Wraps one XML element node and its text value. A static initializer decodes a table of three
 * strings: the element name passed to the inherited buildSignedElement, the local name fromNode
 * expects, and the message of the exception it throws on a mismatch. fromNode checks the node's
 * name, then stores the node and the text of its first child as the value.
 */
package pl.com.galmelix.xml.certificate2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class ValueElement extends XmlElementBase {
    public static final String ID;
    private static final String[] STRINGS;

    // strings are kept XOR-encoded in length-prefixed chunks
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 19;
        int position = -1;
        while (true) {
            position++;
            // Each chunk starts one past the current position, because the character before it
            // holds that chunk's length.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 83;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    case 4:
                        mask = 56;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 58;
                }
                // The key cycles over seven masks by index and each is combined with 94, so for j
                // = 8 the mask is 72 and the key is 94 ^ 72 = 22.
                chars[j] = (char) (chars[j] ^ (94 ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= packedLength) {
                break;
            }
            // The character right after a chunk sets the next chunk's length.
            chunkLength = packed.charAt(position);
        }
        STRINGS = decoded;
        ID = STRINGS[0];
    }

	public byte[] toBytes (String base64image, String dateFormat) {
		return buildSignedElement(STRINGS[0], base64image, dateFormat);
	}

	public static ValueElement fromNode(Node node) throws XmlException {
		if (!node.getLocalName().equals(STRINGS[1])) {
			throw new XmlException(STRINGS[2]);
		}

		ValueElement v = new ValueElement();
		v.setNode(node);
		// The node needs at least one child, because item(0) returns null on an empty list and the
		// getNodeValue call would then fail.
		v.setValue(DomSerializer.identity(node.getChildNodes().item(0).getNodeValue()));
		return v;
	}
}
