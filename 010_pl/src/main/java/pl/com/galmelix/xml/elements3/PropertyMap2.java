package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class PropertyMap2 extends pl.com.galmelix.xml.XmlElement {

    /** Default XML tag used for wrapping a PropertyMap2 XML representation. */
    public static final String DEFAULT_TAG;

    private java.util.HashMap<String, String> properties = new java.util.HashMap<String, String>();

    /**
     * @return The key/value property map.
     */
    public java.util.HashMap<String, String> getProperties() {
        return properties;
    }
    /**
     * Replaces the current properties map.
     *
     * @param properties The key/value property map.
     */
    public void setProperties(java.util.HashMap<String, String> properties) {
        this.properties = properties;
    }

    /**
     * Converts the XML {@link Node} into an {@link PropertyMap2}.
     *
     * @param node The XML node to parse.
     *
     * @return The element created.
     *
     * @throws Exception if parsing fails.
     */
    public static PropertyMap2 fromNode(Node node) throws Exception {
        int[] enabled = Guard.checkEnabled();
        if (node.getLocalName().equals(NAMES[3])) {
            PropertyMap2 container = new PropertyMap2();
            java.util.HashMap<String, String> properties = new java.util.HashMap<String, String>();
            NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                final Node child = childNodes.item(i);
                if (enabled != null) return container;
                if (child.getLocalName() == null) continue;
                if (child.getLocalName().equals(NAMES[2])) {
                    Attribute2 attribute = Attribute2.parseNode(child);
                    properties.put(attribute.getName(), attribute.getValue());
                }
            }
            container.setProperties(properties);

            return container;
        }
        else {
            throw new XmlException(NAMES[0]);
        }
    }

    private static final String[] NAMES;

    static {
        String[] names = new String[4];
        int index = 0;
        index = decodeNames("", '\'', 99, names, index);
        decodeNames("", '\u0004', 7, names, index);
        NAMES = names;
        DEFAULT_TAG = NAMES[1];
    }

    /**
     * Decodes one blob of XOR-encoded segments into {@code names}, starting at {@code index}.
     * The first segment has the given length, every later one is preceded by its length char.
     *
     * @return The next free index.
     */
    private static int decodeNames(String blob, int firstLength, int key, String[] names, int index) {
        int[] mask = {41, 124, 61, 121, 16, 90, 89};
        int length = firstLength;
        int start = 0;
        while (true) {
            char[] chars = blob.substring(start, start + length).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
                j++;
            } while (j < chars.length);
            names[index++] = new String(chars).intern();
            start += length;
            if (start >= blob.length()) {
                return index;
            }
            length = blob.charAt(start);
            start++;
        }
    }

}
