/*
 * Reads one text value from a DOM element whose local name matches entry 2 of a string table
 * decoded at class load. Any other name raises XmlException with entry 0 as its message. Unlike
 * the other model classes, it keeps no DOM node and holds only the string.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;

/**
 * XML element holding a text value.
 */
public class Summary {

    public static final String TAG;
    /**
     * Stays null until parse or the setter assigns it.
     */
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The text comes from the element's first child only, so text split across several child nodes
     * gives just the first piece. A null local name, or an element with no children (item(0)
     * returns null), fails with NullPointerException.
     */
    public static Summary parse(Node node) throws Exception {
        if (node.getLocalName().equals(strings[2])) {
            Summary result = new Summary();
            String nodeValue = node.getChildNodes().item(0).getNodeValue();
            result.setValue(nodeValue);
            return result;
        }
        throw new XmlException(strings[0]);
    }

    private static final String[] strings;

    // decodes the string table: length-prefixed chunks, each XOR-masked with a key and a 7-step table
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only one packed sequence is decoded here, with the fixed key 93, and the loop stops as
        // soon as the position passes its end.
        int chunkLength = 37;
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 33;
                        break;
                    default:
                        mask = 105;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (93 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
        TAG = strings[1];
    }
}
