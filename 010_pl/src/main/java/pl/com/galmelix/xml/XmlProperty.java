package pl.com.galmelix.xml;

import org.w3c.dom.Node;

/**
 * XML property
 * XML property is a value with information about its type
 */
public class XmlProperty extends XmlNodeBase {

    private static final String[] STRINGS;

    static {
        String[] strings = new String[2];
        decodeBlock("", 28, 53, strings, 0);
        STRINGS = strings;
    }

    /**
     * Splits an encoded block into length-prefixed pieces and stores the decoded pieces
     *
     * @param block Encoded block
     * @param firstLength Length of the first piece
     * @param key Block key
     * @param target Decoded strings
     * @param count Number of strings already stored
     * @return int
     */
    private static int decodeBlock(String block, int firstLength, int key, String[] target, int count) {
        int length = firstLength;
        int position = -1;
        while (true) {
            position++;
            target[count++] = decode(block.substring(position, position + length), key);
            position += length;
            if (position >= block.length()) {
                return count;
            }
            length = block.charAt(position);
        }
    }

    /**
     * Decodes a single piece of an encoded block
     *
     * @param piece Encoded piece
     * @param key Block key
     * @return java.lang.String
     */
    private static String decode(String piece, int key) {
        char[] chars = piece.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 49;
                    break;
                case 1:
                    mask = 99;
                    break;
                case 2:
                    mask = 3;
                    break;
                case 3:
                    mask = 21;
                    break;
                case 4:
                    mask = 68;
                    break;
                case 5:
                    mask = 40;
                    break;
                default:
                    mask = 7;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Gets the type of value
     *
     * @return java.lang.String
     */
    public String getType() {
        return this.type;
    }

    /**
     * Sets the type of value
     *
     * @param type Type of value
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets the value
     *
     * @return java.lang.String
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Sets the value
     *
     * @param value Property value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Creates property from XML node
     *
     * @param node XML node with property
     * @return pl.com.galmelix.xml.XmlProperty
     */
    public static XmlProperty fromNode(Node node) throws Exception {
        if (node.getLocalName() == null) {
            throw new XmlException(STRINGS[0]);
        } else {
            XmlProperty property = new XmlProperty();
            Node typeAttribute = node.getAttributes().getNamedItem(STRINGS[1]);
            String nodeValue = node.getChildNodes().item(0).getNodeValue();
            property.setValue(nodeValue);
            if (typeAttribute != null) {
                property.setType(typeAttribute.getNodeValue().toLowerCase());
            }

            return property;
        }
    }

    /**
     * Value type
     */
    private String type = "";

    /**
     * Property value
     */
    private String value;
}
