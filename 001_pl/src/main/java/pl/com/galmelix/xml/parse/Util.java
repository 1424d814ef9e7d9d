package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * A keyed text element of the trusted-list model: the text of the element is its value, its one
 * attribute its key. Also holds the string and flag tables that the model's parsers test; none is
 * set, so they take their ordinary path ({@link #check(String[])} sets the names table).
 */
public class Util extends NodeBase {

    /**
     * flags and strings are never assigned, so their getters always return null.
     */
    private static String[] flags;
    private static String[] strings;
    private static String[] names;

    private String key;
    private String value;

    public static String[] getFlags() {
        return flags;
    }

    public static String[] getStrings() {
        return strings;
    }

    public static String[] getNames() {
        return names;
    }

    public static void check(String[] table) {
        names = table;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static Util parse(Node node) throws XmlEngineException {
        // A node with no local name, as DOM level 1 creation methods give, is refused; the message
        // is its node name, or null for a null node.
        if (node == null || node.getLocalName() == null) {
            throw new XmlEngineException(node == null ? null : node.getNodeName());
        }
        Util util = new Util();
        util.setNode(node);
        if (node.getAttributes() != null && node.getAttributes().getLength() > 0) {
            // The key is the first attribute in NamedNodeMap order, which DOM leaves unspecified.
            util.key = node.getAttributes().item(0).getNodeValue();
        }
        Node text = node.getFirstChild();
        // Only the first child is read: an empty element gives "", and text split by a comment is
        // cut short.
        util.value = text == null ? "" : text.getNodeValue();
        return util;
    }

    public byte[] serialize(String encoding, String outEncoding) {
        XmlWriter writer = new XmlWriter(encoding, outEncoding);
        String name = node == null ? "" : node.getNodeName();
        writer.writeIndented(name);
        // The attribute keeps the node's first attribute name; setKey changes only its value.
        if (key != null && node.getAttributes().getLength() > 0) {
            writer.writeAttribute(node.getAttributes().item(0).getNodeName(), key);
        }
        writer.writeBlankLine(valid);
        writer.writeEscaped(value);
        writer.writeOpenTag(name);
        return writer.getOutput();
    }
}
