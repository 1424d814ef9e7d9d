/*
 * Parses a DOM element into a CipherAttribute and supplies the bytes it signs through the
 * SignatureBase prefix signer. parse checks the element's local name against DEFAULT_VALUE and
 * records the node and its index. Unless TextElement holds a context, parse then stores the first
 * child's text, passed through XmlSerializer, as the identifier. The static block fills the string
 * table and DEFAULT_VALUE once, when the class loads, before any method can use them.
 */
package pl.com.galmelix.xml.element.value;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class CipherAttribute extends SignatureBase {

    /**
     * Three entries: index 0 is the wrong-name error message, index 1 the signing prefix and index
     * 2 the expected local name, also exposed as DEFAULT_VALUE.
     */
    private static final String[] strings;

    @Override
    public byte[] signBytes(String canonicalization, String signatureMethodAlgorithm, String digestMethodAlgorithm) {
        // The algorithm arguments pass through unchanged; only the class's prefix from the table
        // is added.
        return signBytesWithPrefix(canonicalization, strings[1], signatureMethodAlgorithm, digestMethodAlgorithm);
    }

    public static CipherAttribute parse(Node node, int index) throws XmlException {
        XmlNodeBase[] context = TextElement.getContext();
        if (!node.getLocalName().equals(DEFAULT_VALUE)) throw new XmlException(strings[0]);
        CipherAttribute cipherAttribute = new CipherAttribute();
        cipherAttribute.setNode(node);
        cipherAttribute.setIndex(index);
        // Only the first child is read; an element with no children gives null here.
        Node resourceNode = node.getChildNodes().item(0);
        // A set context skips reading the element's text
        if (context != null) {
            return cipherAttribute;
        }
        // The identifier becomes an empty string when there is no first child or its node value is
        // null, as for a first child that is itself an element.
        cipherAttribute.setIdentifier(resourceNode != null ? resourceNode.getNodeValue() != null ? XmlSerializer.passThrough(resourceNode.getNodeValue()) : "" : "");
        return cipherAttribute;
    }
    public static final String DEFAULT_VALUE;
    // Decodes the class's string table
    static {
        // Each pass of the outer loop cuts one chunk from the encoded text, XORs every char with a
        // key mixed with a mask chosen by position, and stores the interned result in the next
        // slot.
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        // Only the first chunk length is fixed here; each later length is the char that follows
        // the previous chunk.
        int chunkLength = 52;
        int pos = -1;
        while (true) {
            // On later passes pos points at the length char, so this step moves to the chunk's
            // first char.
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 47;
                        break;
                    case 4:
                        mask = 49;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 122;
                        break;
                }
                // Positions 5 and 6 share one mask in this class, so index 12 (12 % 7 = 5) and
                // index 13 (13 % 7 = 6) use the same value.
                chars[index] = (char) (chars[index] ^ (100 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
        DEFAULT_VALUE = strings[2];
    }
}
