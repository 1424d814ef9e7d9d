/*
 * Parses a DOM element into a CipherElement and supplies its signing bytes through the
 * SignatureBase prefix signer. parse checks the local name against DEFAULT_NAME, records the node
 * and index, and fills the identifier from the first child's text only when TextElement has no
 * context. It then puts a one-slot context array into TextElement when XmlNodeBase has no
 * registry. The sibling parse methods read that context and skip text reading when it is set. The
 * static block fills the string table and DEFAULT_NAME when the class loads.
 */
package pl.com.galmelix.xml.element.value;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class CipherElement extends SignatureBase {

    /**
     * Index 0 is the expected local name, index 1 the wrong-name message and index 2 the signing
     * prefix.
     */
    private static final String[] strings;

    @Override
    public byte[] signBytes(String canonicalization, String signatureMethodAlgorithm, String digestMethodAlgorithm) {
        return signBytesWithPrefix(canonicalization, strings[2], signatureMethodAlgorithm, digestMethodAlgorithm);
    }

    public static CipherElement parse(Node node, int index) throws XmlException {
        XmlNodeBase[] context = TextElement.getContext();
        if (!node.getLocalName().equals(DEFAULT_NAME)) throw new XmlException(strings[1]);
        CipherElement cipherElement = new CipherElement();
        cipherElement.setNode(node);
        cipherElement.setIndex(index);
        Node resourceNode = node.getChildNodes().item(0);
        // A set context skips reading the element's text
        if (context == null) {
            // No first child, or a null node value, gives an empty identifier.
            cipherElement.setIdentifier(resourceNode != null ? resourceNode.getNodeValue() != null ? XmlSerializer.passThrough(resourceNode.getNodeValue()) : "" : "");
        }
        // This step runs whether or not a context was already set. With no registry, it replaces
        // any existing context with a new array whose single slot is null.
        if (XmlNodeBase.getRegistry() == null) {
            TextElement.setContext(new XmlNodeBase[1]);
        }
        return cipherElement;
    }
    public static final String DEFAULT_NAME;
    // Decodes the class's string table
    static {
        // Same chunk-and-XOR loop as the other value classes: the first chunk is 23 chars, and
        // this class has its own key and masks.
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 23;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 13;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 47;
                        break;
                    case 5:
                        mask = 49;
                        break;
                    default:
                        mask = 55;
                        break;
                }
                // The mask depends on the position modulo 7; for example, index 8 gives 8 % 7 = 1,
                // which selects mask 13.
                chars[index] = (char) (chars[index] ^ (5 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                // The encoded text alternates between length chars and chunks, so this char sets
                // how much the next pass cuts.
                chunkLength = encoded.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
        DEFAULT_NAME = strings[0];
    }
}
