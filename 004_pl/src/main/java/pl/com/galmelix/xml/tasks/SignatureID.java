/*
 * Represents an XML element whose text content is held as a single string value, built on
 * TransformBase. The static initializer first fills the strings table, which supplies the expected
 * element name, an error message and the name passed to build. decode checks the element name,
 * keeps the node and copies the first child's value. encodeXML hands writing to the inherited
 * build.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class SignatureID extends TransformBase {
    public SignatureID() {}

    public SignatureID(String id) {
        this.value = id;
    }

    public byte[] encodeXML(String prefix, String nsURI) {
        // The element name passed to build is the third table entry, while decode checks against
        // the first (tagName).
        return build(strings[2], prefix, nsURI);
    }

    public static SignatureID decode(Node node) throws Exception {
        // The flag is read once. When it is false, the value is the empty string whatever the node
        // holds.
        boolean enabled = DataObject.isEnabled();

        // The local name is compared, so any namespace prefix is ignored. A node without a local
        // name makes getLocalName return null, and this call then throws NullPointerException.
        if (!node.getLocalName().equals(strings[0]))
            throw new Exception(strings[1]);

        SignatureID signatureId = new SignatureID();
        signatureId.setNode(node);

        // Only the first child is read, so text split over several child nodes keeps just its
        // first part. An element with no children yields null here and falls to the empty-string
        // branch.
        node = node.getChildNodes().item(0);
        if (enabled && node != null) {
            signatureId.setValue(XmlSerializer.passThrough(node.getNodeValue()));
        } else {
            signatureId.setValue("");
        }

        return signatureId;
    }

    public static final String tagName;
    private static final String[] strings;
    // decodes the packed string constants
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 11;
        // Starting at -1 lets the ++ at the top of the loop land on 0. Later passes use it to skip
        // the length char. Trace: the first chunk covers 0..10, offset becomes 11, the char at 11
        // gives the next length, and ++ moves to 12.
        int offset = -1;
        while (true) {
            ++offset;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                // The key cycles through seven values by position within the chunk; position 8,
                // for example, uses the case-1 key. Each char is XORed with 124 XOR that key.
                switch (pos % 7) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 117;
                    break;
                case 4:
                    key = 77;
                    break;
                case 5:
                    key = 115;
                    break;
                default:
                    key = 87;
                    break;
                }
                chars[pos] = (char)(chars[pos] ^ (124 ^ key));
                ++pos;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength)
                break;
            // The char at this offset is read as a number, giving the length of the next chunk.
            chunkLength = packed.charAt(offset);
        }
        strings = decoded;
        tagName = strings[0];
    }

}
