/*
 * Holds a key and a value, each read from or written as an attribute of one element. parse copies
 * the two attribute values off the DOM node, and encode writes an indented element named by
 * tagNames[4] with those attributes and then ends the line. Both methods branch on whether
 * RequestWriter.getStrings() returns null, which changes which attribute gates the value.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureElement extends XmlNodeBase {
    public static final String tagName;
    private String key = null;
    private String value = null;
    private static final String[] tagNames;

    // Decodes the length-prefixed, XOR-masked tag names.
    static {
        // There are six slots, filled one per decoded chunk across the two packed strings.
        String[] strings = new String[6];
        int count = 0;
        String packed = "";
        int length = 14;
        int mask = 116;
        int position = 0;
        boolean secondPart = false;

        while (true) {
            char[] chars = packed.substring(position, position + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int salt;
                switch (j % 7) {
                    case 0:
                        salt = 124;
                        break;
                    case 1:
                        salt = 93;
                        break;
                    case 2:
                        salt = 30;
                        break;
                    case 3:
                        salt = 29;
                        break;
                    case 4:
                        salt = 71;
                        break;
                    case 5:
                        salt = 117;
                        break;
                    default:
                        salt = 76;
                        break;
                }
                // For example, j = 2 gives salt 30, so with mask 116 the character is XORed with
                // 116 ^ 30 = 106.
                chars[j] = (char) (chars[j] ^ (mask ^ salt));
            }
            strings[count++] = new String(chars).intern();
            position += length;
            if (position < packed.length()) {
                length = packed.charAt(position);
                position++;
            } else if (!secondPart) {
                secondPart = true;
                packed = "";
                length = 7;
                mask = 85;
                position = 0;
            } else {
                break;
            }
        }

        tagNames = strings;
        // The public tagName is entry 2, while encode opens the element with entry 4.
        tagName = tagNames[2];
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public byte[] encode(String prefix, String namespace, String encoding) {
        String[] strings = RequestWriter.getStrings();
        XmlWriter writer = new XmlWriter(namespace, encoding);
        // The prefix is joined directly to the name, so any separator must already be part of the
        // prefix.
        writer.writeIndented(prefix + tagNames[4]);
        String current = this.key;
        // With non-null strings, the key attribute is written only if set, and the value attribute
        // then depends on value being non-null. With null strings, the value attribute is written
        // whenever key is non-null.
        if (strings != null) {
            if (current != null) {
                writer.writeAttribute(tagNames[3], this.key);
            }
            current = this.value;
        }

        if (current != null) {
            writer.writeAttribute(tagNames[0], this.value);
        }

        writer.writeCloseLine();
        return writer.getOutput();
    }

    public static SignatureElement parse(Node node, int index) throws XmlException {
        String[] strings = RequestWriter.getStrings();
        SignatureElement element = new SignatureElement();
        element.setNode(node);
        element.setIndex(index);
        NamedNodeMap attributes = node.getAttributes();
        // Presence of the tagNames[1] attribute decides whether the key is read.
        Node marker = attributes.getNamedItem(tagNames[1]);
        if (strings != null) {
            if (marker != null) {
                // getNamedItem returns null for a missing attribute, so this requires the
                // tagNames[3] attribute to exist whenever tagNames[1] does.
                element.setKey(attributes.getNamedItem(tagNames[3]).getNodeValue());
            }
            // With non-null strings, the tagNames[5] attribute replaces tagNames[1] as the gate
            // for reading the value.
            marker = attributes.getNamedItem(tagNames[5]);
        }

        if (marker != null) {
            element.setValue(attributes.getNamedItem(tagNames[0]).getNodeValue());
        }

        return element;
    }

    /**
     * Returns its argument unchanged.
     */
    private static XmlException rethrow(XmlException exception) {
        return exception;
    }
}
