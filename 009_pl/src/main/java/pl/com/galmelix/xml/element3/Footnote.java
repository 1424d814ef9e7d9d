/*
 * Builds a Footnote engine object from a DOM element whose local name matches an entry of a
 * decoded three-name table. It stores the node, its index and the first child's text as the key
 * name. The table is decoded once at class load from length-prefixed chunks, and its entries also
 * supply the error message and the prefix tag that encryptBytes hands to the inherited
 * encryptBytesWithPrefix.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.engine.AbstractXmlEngine;

public class Footnote extends AbstractXmlEngine {
    /**
     * Holds the third table entry, which is the same name that parse requires the element to have.
     */
    public static final String text;

    private static final String[] tagNames;

    // Decodes the tag name table.
    static {
        String[] strings = new String[3];

        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Sets the length of the first chunk. Each later chunk's length is read from the character
        // at position, and the loop's pre-increment then skips that character.
        int chunkLength = 21;
        int position = -1;
        while (true) {
            ++position;
            strings[count++] = decode(encoded.substring(position, position + chunkLength), 82);
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }

        tagNames = strings;

        text = tagNames[2];
    }

    /**
     * Uses key 82 combined with a seven-entry cycle of masks. For example, the char at index 0 is
     * XORed with 82 ^ 71 = 21, and index 7 reuses that value.
     */
    private static String decode(String chunk, int key) {
        final char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 30;
                    break;
                case 4:
                    mask = 73;
                    break;
                case 5:
                    mask = 25;
                    break;
                default:
                    mask = 17;
                    break;
            }
            chars[index] ^= key ^ mask;
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @Override
    public byte[] encryptBytes(String identity, String prefix, String separator) {
        // Passes the first table entry as the tag, so it differs from both the public text value
        // and the element name that parse accepts.
        return encryptBytesWithPrefix(identity, tagNames[0], prefix,
                separator);
    }

    public static Footnote parse(Node node, int index) throws XmlException {
        if (node.getLocalName().equals(tagNames[2])) {
            Footnote footnote = new Footnote();

            footnote.setNode(node);
            footnote.setIndex(index);

            // When there is no first child or it has a null value, the key name defaults to "".
            final Node textNode = node.getChildNodes().item(0);

            String keyName = "";
            if (textNode != null && textNode.getNodeValue() != null) {
                keyName = XmlSerializer.passThrough(textNode.getNodeValue());
            }

            footnote.setKeyName(keyName);

            return footnote;
        }

        throw new XmlException(tagNames[1]);
    }
}
