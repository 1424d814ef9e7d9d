/*
 * Builds an envelope object from a DOM element. The static initializer fills a five-entry string
 * table through decode, and the table's entries supply the public tagName, the child names matched
 * in fromNode, the first argument to the inherited build in decryptBytes, and the exception
 * message. fromNode scans the element's children and stores the first recognised one as either the
 * signer or the encrypter.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class SettingsParserA extends AbstractEnvelope {

    public static final String tagName;
    private static final String[] strings;

    static {
        // The second decode call starts at the index the first call returned, so both blocks fill
        // one shared table.
        final String[] decoded = new String[5];
        final int count = decode("", '\'', 22, decoded, 0);
        decode("", '\n', 31, decoded, count);
        strings = decoded;
        // This must follow the assignment above, because it reads the table through the static
        // field.
        tagName = SettingsParserA.strings[3];
    }

    // Decodes a block of length-prefixed, XOR-masked chunks into target, starting at index count
    private static int decode(final String data, final int firstLength, final int key, final String[] target, int count) {
        int pos = 0;
        // Only the first chunk's length comes from the argument; each later chunk's length is the
        // char stored just before it in data.
        int length = firstLength;
        while (true) {
            final char[] chars = data.substring(pos, pos + length).toCharArray();
            int j = 0;
            do {
                final int mask;
                // The mask cycles with period 7 over positions in a chunk and is combined with
                // key, so position 8 with key 22 uses 22 ^ 77 = 91.
                switch (j % 7) {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 77;
                        break;
                    case 2:
                        mask = 26;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            target[count++] = new String(chars).intern();
            pos += length;
            // The next free index is returned so that a following call can append after it.
            if (pos >= data.length()) {
                return count;
            }
            length = data.charAt(pos);
            pos++;
        }
    }

    public byte[] decryptBytes(final String nsuri, final String url) {
        // Table entry 1 goes to the inherited build, and nsuri and url pass through unchanged.
        return this.build(SettingsParserA.strings[1], nsuri, url);
    }

    public static SettingsParserA fromNode(final Node node) throws XmlException {
        final SettingsParserA settingsParserA = new SettingsParserA();
        final String[] array = getDecodedStrings();
        settingsParserA.setNode(node);
        final NodeList childNodes = node.getChildNodes();
        int i = 0;
        while (i < childNodes.getLength()) {
            // A null table from getDecodedStrings stops the scan, leaving the result with only its
            // node set.
            if (array == null) {
                break;
            }
            final String localName = childNodes.item(i).getLocalName();
            // Text and comment nodes have a null local name and are skipped.
            if (localName != null) {
                // Only the first recognised child element is read
                if (localName.equals(SettingsParserA.strings[2])) {
                    settingsParserA.setSigner(FileLocation.fromNode(childNodes.item(i)));
                    break;
                }
                if (localName.equals(SettingsParserA.strings[4])) {
                    settingsParserA.setEncrypter(BinaryData.fromNode(childNodes.item(i)));
                    break;
                }
            }
            ++i;
        }
        // This counts every child node, text included, so an element holding only whitespace
        // passes with neither signer nor encrypter set.
        if (childNodes.getLength() == 0) {
            throw new XmlException(SettingsParserA.strings[0]);
        }
        return settingsParserA;
    }
}
