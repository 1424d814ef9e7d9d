/*
 * Holds the text of a single XML element as a string value, on top of TransformBase. decode
 * requires the node's local name to equal tagName, stores the node and copies the first child's
 * value unless DataObject reports disabled. encodeXML passes a table name, the prefix and its
 * second argument to the inherited build. Class initialization guarantees the strings table is
 * filled before either method reads it.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class SignatureURI extends TransformBase {

    /**
     * The second parameter goes to build in the same position that SignatureID fills with a
     * namespace URI.
     */
    public byte[] encodeXML(String prefix, String encoding) {
        return build(strings[0], prefix, encoding);
    }

    public static SignatureURI decode(Node node) throws Exception {
        // Unlike SignatureID, which tests isEnabled, this reads isDisabled. When it is true, the
        // value becomes the empty string.
        boolean disabled = DataObject.isDisabled();

        if (!node.getLocalName().equals(strings[2])) {
            throw new Exception(strings[1]);
        }

        SignatureURI signatureUri = new SignatureURI();
        signatureUri.setNode(node);

        // Null when the element has no children, which also leads to the empty value.
        Node child = node.getChildNodes().item(0);
        if (!disabled && child != null) {
            signatureUri.setValue(XmlSerializer.passThrough(child.getNodeValue()));
        } else {
            signatureUri.setValue("");
        }

        return signatureUri;
    }

    public static final String tagName;
    private static final String[] strings;
    // decodes the packed string constants
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 12;
        // Trace: the first chunk spans 0..11, offset becomes 12, the char there sets the next
        // length, and ++ starts the next chunk at 13.
        int offset = -1;
        while (true) {
            ++offset;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 67;
                    break;
                case 4:
                    key = 48;
                    break;
                case 5:
                    key = 99;
                    break;
                default:
                    key = 96;
                    break;
                }
                // Each char is XORed with 97 XOR a key chosen by its position modulo 7.
                chars[pos] = (char)(chars[pos] ^ (97 ^ key));
                ++pos;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(offset);
        }
        strings = decoded;
        tagName = strings[2];
    }

}
