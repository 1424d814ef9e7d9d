/*
 * Represents a TransformBase element built from a DOM node whose local name equals tagName, with
 * the node's first text child as its value. The static block fills strings, which supply the tag
 * name, the error message and the argument toBytes passes to buildPayloadWithPrefix. fromNode
 * follows the same steps as the other layout elements: check the name, attach the node and index,
 * then read the text only while BinaryElement's shared context is null.
 */
package pl.com.galmelix.xml.layout;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class NumberElement extends TransformBase {

    public static final String tagName;
    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        int count = 0;
        // strings are stored as length-prefixed segments whose characters are xor-ed with a key
        String encoded = "";
        int length = encoded.length();
        // First segment's length; each later length is the char that follows the previous segment.
        int segmentLength = 4;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                case 0:
                    mask = 84;
                    break;
                case 1:
                    mask = 109;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 31;
                    break;
                case 4:
                    mask = 60;
                    break;
                case 5:
                    mask = 74;
                    break;
                default:
                    mask = 31;
                    break;
                }
                // At pos 5 the mask is 74, so the char is xor-ed with 8 ^ 74 = 66; positions 7 and
                // up reuse the masks by pos % 7.
                chars[pos] = (char) (chars[pos] ^ (8 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += segmentLength) >= length) {
                break;
            }
            segmentLength = encoded.charAt(offset);
        }
        strings = decoded;
        // fromNode also compares against strings[1], so tagName is exactly the local name it
        // accepts.
        tagName = strings[1];
    }

    public byte[] toBytes(String prefix, String data, String since) {
        // Passes strings[0] as the second argument and forwards prefix, data and since unchanged.
        return buildPayloadWithPrefix(prefix, strings[0], data, since);
    }

    /**
     * create the element from a DOM node
     * @param id the new node Id
     */
    public static NumberElement fromNode(Node n, int id) throws XmlException {
        String context = BinaryElement.getContext();
        if (!n.getLocalName().equals(strings[1])) {
            // Thrown before any element is created, so a wrong tag never yields a partly built
            // object.
            throw new XmlException(strings[2]);
        }
        final NumberElement ret = new NumberElement();
        ret.setNode(n);
        ret.setIndex(id);
        Node textNode = n.getChildNodes().item(0);
        String val = "";
        // while a context is set, the text of the node is not read
        if (context != null) {
            // With a context set the element keeps its node and index but no value is assigned
            // here.
            return ret;
        }
        if (textNode != null) {
            // A null node value, as DOM gives for element children, becomes an empty string
            // instead of being passed to DomSerializer.identity.
            val = (textNode.getNodeValue() == null) ? "" : DomSerializer.identity(textNode.getNodeValue());
        }
        ret.setValue(val);
        return ret;
    }
}
