/*
 * Represents a TransformBase element built from a DOM node whose local name equals tagName,
 * holding the node's first text child as its value. The static block fills strings, which supply
 * the argument toBytes hands to buildPayloadWithPrefix, the error message and the tag name.
 * fromNode checks the name, attaches the node and index, and reads text only while BinaryElement's
 * shared context is null; otherwise it returns the element without a value.
 */
package pl.com.galmelix.xml.layout;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class StringElement extends TransformBase {

    public static final String tagName;
    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        int count = 0;
        // strings are stored as length-prefixed segments whose characters are xor-ed with a key
        String encoded = "";
        int length = encoded.length();
        // First segment's length; each later length is the char that follows the previous segment.
        int segmentLength = 10;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                case 0:
                    mask = 109;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 39;
                    break;
                case 4:
                    mask = 98;
                    break;
                case 5:
                    mask = 75;
                    break;
                default:
                    mask = 49;
                    break;
                }
                // pos 0, and likewise 7, 14 and so on, uses mask 109, giving 49 ^ 109 = 92 as the
                // value xor-ed into the char.
                chars[pos] = (char) (chars[pos] ^ (49 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += segmentLength) >= length) {
                break;
            }
            segmentLength = encoded.charAt(offset);
        }
        strings = decoded;
        // Unlike the other layout classes, the tag name sits at index 2 and the error message at
        // index 1.
        tagName = strings[2];
    }

    public byte[] toBytes(String prefix, String data, String since) {
        // Passes strings[0] as the second argument and forwards prefix, data and since unchanged.
        return buildPayloadWithPrefix(prefix, strings[0], data, since);
    }

    /**
     * create a string element from a node
     */
    public static StringElement fromNode(Node n, int id) throws XmlException {
        final String context = BinaryElement.getContext();
        if (!n.getLocalName().equals(strings[2])) {
            throw new XmlException(strings[1]);
        }
        final StringElement ret = new StringElement();
        ret.setNode(n);
        ret.setIndex(id);
        String val = "";
        Node textNode = n.getChildNodes().item(0);
        // while a context is set, the text of the node is not read
        if (context != null) {
            // With a context set, the element is returned with node and index only, and the text
            // is never read.
            return ret;
        }
        if (textNode != null) {
            val = (textNode.getNodeValue() == null)
                            ? ""
                            : DomSerializer.identity(textNode.getNodeValue());
        }
        // Every no-context path ends here, so the value is an empty string when the node has no
        // child or its first child has no value.
        ret.setValue(val);
        return ret;
    }

    public StringElement() {
    }
}
