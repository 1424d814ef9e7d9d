/*
 * Holds one encryption setting read from an XML element and turns it into bytes. A static
 * initializer fills a private string table that the rest of the class uses for element names, a
 * message key and the argument to the inherited protect call. fromXml picks the type from the
 * first matching child element, and toBytes later passes a table entry with the given prefix to
 * protect.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.xml.XmlException;

public class EncryptionSettings extends Setting {
    public static final String defaultName;
    private static final String[] stringTable;

    static {
        // The second unpack call starts writing at the count returned by the first, so both fill
        // one eight-entry table in order.
        String[] table = new String[8];
        int count = unpackStrings("", '\u001e', 118, table, 0);
        unpackStrings("", '\u0012', 38, table, count);
        stringTable = table;
        defaultName = stringTable[7];
    }

    // Splits a packed blob into length-prefixed chunks and decodes each one into the table.
    private static int unpackStrings(String packed, int firstLength, int key, String[] table, int count) {
        int chunkLength = firstLength;
        // Starting at -1 makes the first pos++ land on index 0; after each chunk pos sits on the
        // next length character, which pos++ then skips.
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The index i restarts at 0 for every chunk, so each character is XORed with key
                // XOR a mask that cycles with period 7 within that chunk.
                switch (i % 7) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 16;
                        break;
                    case 5:
                        mask = 87;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            table[count++] = new String(chars).intern();
            // With a first length of 3, chunk one covers 0..2, pos becomes 3, the next length is
            // read at 3 and the next chunk starts at 4.
            if ((pos += chunkLength) >= packed.length()) {
                return count;
            }
            chunkLength = packed.charAt(pos);
        }
    }

    public byte[] toBytes(String prefix) throws Exception {
        return protect(stringTable[6], prefix);
    }

    public static EncryptionSettings fromXml(Node node) throws XmlException {
        EncryptionSettings settings = new EncryptionSettings();
        NodeList childNodes = node.getChildNodes();
        // The first recognised child element decides the type.
        for (int i = 0; i < childNodes.getLength(); i++) {
            String localName = childNodes.item(i).getLocalName();
            // Text and comment nodes have a null local name and are skipped, so whitespace between
            // elements has no effect.
            if (localName == null) {
                continue;
            }
            if (localName.equals(stringTable[4])) {
                settings.setType(0);
                break;
            }
            if (localName.equals(stringTable[3])) {
                settings.setType(1);
                break;
            }
            if (localName.equals(stringTable[5])) {
                settings.setType(2);
                break;
            }
            if (localName.equals(stringTable[0])) {
                settings.setType(4);
                break;
            }
            // Only this branch reads more from the child, building parameters from that same
            // element.
            if (localName.equals(stringTable[2])) {
                settings.setType(3);
                settings.setParameters(ParameterSettings.fromXml(childNodes.item(i)));
                break;
            }
        }
        // A type still at -1 means no child matched, so a missing or unknown element is rejected
        // here and not returned as a setting.
        if (settings.getType() == -1) {
            throw new XmlException(MessageManager.getMessage(stringTable[1]));
        }
        return settings;
    }
}
