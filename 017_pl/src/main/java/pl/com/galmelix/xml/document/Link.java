/*
 * Link is a single text-valued element: parse accepts only a node with the expected local name and
 * stores its first child's text through XmlUtil.passThrough, and serialize writes that value using
 * AbstractValue's shared logic under the prefixed tag.
 */
package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtil;

public class Link extends AbstractValue {

    public static final String tag;
    private static final String WRONG_NODE_MESSAGE;

    static {
        WRONG_NODE_MESSAGE = decode("");
        tag = decode("");
    }

    /**
     * Restores a string literal kept in encoded form.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int position = 0;
        do {
            int key;
            switch (position % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    /**
     * The tag gets the Settings2 prefix here, so changing that prefix changes the element name
     * written for every Link.
     */
    public byte[] serialize(final String depth, final String charset) {
        return serialize(Settings2.getPrefix() + tag, depth, charset);
    }

    /**
     * A node with any other local name is rejected with an XmlException rather than parsed.
     */
    public static Link parse(final Node node) throws XmlException {
        if (node.getLocalName().equals(tag)) {
            final Link l = new Link();
            l.setNode(node);
            // Only the first child node is read, so the value is expected to be a single text node
            // directly inside the element.
            l.setValue(XmlUtil.passThrough(node.getChildNodes().item(0).getNodeValue()));
            return l;
        }
        throw new XmlException(WRONG_NODE_MESSAGE);
    }
}
