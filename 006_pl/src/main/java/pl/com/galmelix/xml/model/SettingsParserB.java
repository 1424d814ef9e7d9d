/*
 * Builds an envelope object from a DOM element, using a five-entry string table that the static
 * initializer fills through decode. Table entries give the public tagName, the child names that
 * fromNode matches, the first argument to the inherited build in decryptBytes, and the exception
 * message. fromNode keeps the first recognised child as either signer (FileLocation) or encrypter
 * (BinaryData).
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class SettingsParserB extends AbstractEnvelope {

    public static final String tagName;
    private static final String[] strings;

    static {
        final String[] decoded = new String[5];
        // The second call appends at the index the first call returned, so both blocks share one
        // table.
        final int count = decode("", '\u0010', 58, decoded, 0);
        decode("", '\f', 89, decoded, count);
        strings = decoded;
        // This reads entry 2, so it must run after strings is assigned.
        tagName = SettingsParserB.strings[2];
    }

    // Decodes a block of length-prefixed, XOR-masked chunks into target, starting at index count
    private static int decode(final String data, final int firstLength, final int key, final String[] target, int count) {
        int pos = 0;
        // Later chunk lengths are read from the char just before each chunk, not from the
        // argument.
        int length = firstLength;
        while (true) {
            final char[] chars = data.substring(pos, pos + length).toCharArray();
            int j = 0;
            do {
                final int mask;
                // The per-position mask repeats every 7 chars and is XORed with key, so position 0
                // with key 58 uses 58 ^ 99 = 89.
                switch (j % 7) {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 56;
                        break;
                    case 4:
                        mask = 49;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            // Interning makes equal decoded strings share one instance.
            target[count++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return count;
            }
            length = data.charAt(pos);
            pos++;
        }
    }

    public byte[] decryptBytes(final String nsuri, final String url) {
        // Entry 0 is passed to the inherited build, followed by nsuri and url as given.
        return this.build(SettingsParserB.strings[0], nsuri, url);
    }

    public static SettingsParserB fromNode(final Node node) throws XmlException {
        final SettingsParserB settingsParserB = new SettingsParserB();
        // The node is stored before any child is examined, so it is kept even if the scan stops at
        // once.
        settingsParserB.setNode(node);
        final NodeList childNodes = node.getChildNodes();
        final String[] array = getDecodedStrings();
        int i = 0;
        while (i < childNodes.getLength()) {
            if (array == null) {
                break;
            }
            final String localName = childNodes.item(i).getLocalName();
            if (localName != null) {
                // Only the first recognised child element is read
                if (localName.equals(SettingsParserB.strings[1])) {
                    settingsParserB.setSigner(FileLocation.fromNode(childNodes.item(i)));
                    break;
                }
                if (localName.equals(SettingsParserB.strings[3])) {
                    settingsParserB.setEncrypter(BinaryData.fromNode(childNodes.item(i)));
                    break;
                }
            }
            ++i;
        }
        // An element with children but no matching child still returns normally with neither field
        // set.
        if (childNodes.getLength() == 0) {
            throw new XmlException(SettingsParserB.strings[4]);
        }
        return settingsParserB;
    }
}
