/*
 * Represents one XML element whose content is a single text value. parse checks a DOM node's local
 * name against TAG, keeps the node and stores the value of its first child as the header.
 * serialize passes that header through the inherited encodeWith, using the second decoded string
 * as the name. TAG and the error message come from a string table decoded once when the class
 * loads, so both are ready before either method runs.
 */
package pl.com.galmelix.xml.envelope;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class BinaryElement
        extends BaseCipher {
    public static final String TAG;
    private static final String[] decodedNames;

    // Decodes the string table: every chunk is XOR-ed with a position-dependent key.
    static {
        String[] strings = new String[3];
        int stringIndex = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The first chunk's length is fixed at 12. Each later length is the character right after
        // the previous chunk, and the pos++ at the top of the loop skips over that character.
        char chunkSize = 12;
        int pos = -1;

        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, (pos + chunkSize)).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 124;
                        break;
                    case 1:
                        key = 66;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 52;
                        break;
                    case 4:
                        key = 62;
                        break;
                    case 5:
                        key = 60;
                        break;
                    default:
                        key = 115;
                }
                // The mask is 10 XOR the key for index mod 7. For example, index 9 gives 9 % 7 =
                // 2, key 73 and mask 10 ^ 73 = 67.
                chars[index] = (char) (chars[index] ^ (10 ^ key));
                index++;
            } while (index < chars.length);

            strings[stringIndex++] = new String(chars).intern();
            if ((pos += chunkSize) < encodedLength) {
                chunkSize = encoded.charAt(pos);
                continue;
            }
            break;
        }
        decodedNames = strings;
        TAG = decodedNames[0];
    }

    public byte[] serialize(String tab, String prefix) {
        return encodeWith(decodedNames[1], tab, prefix);
    }

    public static BinaryElement parse(Node node) throws XmlException {
        if (node.getLocalName().equals(decodedNames[0])) {
            BinaryElement element = new BinaryElement();
            element.setNode(node);
            // The node must have a child, because item(0) returns null for an empty child list and
            // getNodeValue on null throws NullPointerException.
            element.setHeader(DomSerializer.identity(node.getChildNodes().item(0).getNodeValue()));
            return element;
        } else {
            // A node with any other local name is rejected, with the third decoded string as the
            // message.
            throw new XmlException(decodedNames[2]);
        }
    }
}
