/*
 * Builds a ConfigEntry from a DOM element node: the value comes from the node's first child and
 * the kind from one attribute, lowercased. The attribute name and the error message are taken from
 * a string table that the static initializer decodes once, when the class loads, before fromNode
 * can run.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public class ConfigEntry extends XmlNodeHolder {

    /**
     * Defaults to an empty string so that kind is never null when the attribute is absent, while
     * value stays null until it is set.
     */
    private String kind = "";

    private String value;

    private static final String[] STRINGS;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static ConfigEntry fromNode(Node node) throws Exception {
        // DOM returns a null local name for nodes created by Level 1 methods such as
        // createElement, so those nodes are rejected.
        if (node.getLocalName() == null) {
            throw (new XmlException(STRINGS[1]));
        }

        ConfigEntry entry = new ConfigEntry();

        Node attr = node.getAttributes().getNamedItem(STRINGS[0]);
        // Only the first child is read: a text child such as <e>abc</e> gives "abc", while an
        // element child's getNodeValue is null.
        Node textNode = node.getChildNodes().item(0);

        entry.setValue(textNode.getNodeValue());

        if (attr != null)
            entry.setKind(attr.getNodeValue().toLowerCase());

        return (entry);
    }

    static {
        // Decodes the string table from a run of length-prefixed segments.
        String[] strings = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = '\b';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            // one-character segments are decoded once as well
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 92;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 115;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    case 4:
                        mask = 104;
                        break;
                    case 5:
                        mask = 118;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                // The XOR key cycles with index % 7. For example, index 8 gives 8 % 7 = 1, so the
                // mask is 10 and the key is 67 ^ 10 = 73.
                chars[index] = (char) (chars[index] ^ (67 ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // The character just after a segment holds the next segment's length, and the pos++ at
            // the top of the loop steps past it.
            if ((pos += segmentLength) < packedLength) {
                segmentLength = packed.charAt(pos);
            }
            else {
                break;
            }
        }
        STRINGS = strings;
    }

}
