/*
 * Builds a name/value property from a DOM node and keeps both as plain strings. fromNode reads the
 * node's attribute and first child value, and fills the property only when the shared string array
 * from XmlBase is present. The attribute and message strings it uses come from a table that the
 * static initializer fills once through decode and mask.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

/**
 * Represents XmlProperty node.
 *
 */
public class XmlProperty extends XmlNodeBase {
    /**
     * Defaults to empty, so a property returned unfilled still has a non-null name.
     */
    private String name = "";
    private String value;
    private static final String[] strings;
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
        
    public static XmlProperty fromNode(Node node) throws Exception {
        String[] flags = XmlBase.getStrings();
        {
            // A null local name is rejected with an XmlException; DOM gives null here for nodes
            // built with Level 1 methods.
            if (node.getLocalName() != null) {
                final XmlProperty prop = new XmlProperty();
                Node nameItem = node.getAttributes().getNamedItem(strings[0]);
                // Requires at least one child node, because item(0) returns null when there is
                // none.
                String str = node.getChildNodes().item(0).getNodeValue();

                // without the shared string table the property is returned unfilled
                if (flags == null) {
                    return prop;
                }

                { 
                    prop.setValue(str);

                    // The attribute value is lower-cased with the default locale, so differently
                    // cased attributes yield the same name.
                    if (nameItem != null) {
                        //set name if it is not null
                        prop.setName(nameItem.getNodeValue().toLowerCase());
                    }
                }

                return prop;
            } else {
                throw new XmlException(strings[1]);
            }
        }
        
    }

    // Decodes length-prefixed, XOR-masked chunks of data into target, starting at index.
    private static int decode(String data, int chunkLength, int key, String[] target, int index) {
        // Starting at -1 lets the increment at the loop head land on 0 for the first chunk; each
        // later chunk is preceded by one char holding its length, which that increment skips.
        int pos = -1;

        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;

            do {
                // Each char is XORed with key and a mask that repeats every seven positions, so
                // position 9 uses the same mask as position 2.
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
                i++;
            } while (i < chars.length);

            target[index++] = new String(chars).intern();
            pos += chunkLength;

            // Returns the next free slot, so a caller can append further chunks after this call.
            if (pos >= data.length()) {
                return index;
            }

            chunkLength = data.charAt(pos);
        }
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 17;
            case 1:
                return 22;
            case 2:
                return 56;
            case 3:
                return 107;
            case 4:
                return 123;
            case 5:
                return 66;
            default:
                return 71;
        }
    }
    
    static {
        String[] decoded = new String[2];

        decode("", 8, 46, decoded, 0);
        strings = decoded;
    }
}
