/*
 * Builds a settings document from an XML node by scanning its children and mapping the first
 * matching element name to a state from 0 to 3. State 3 also parses that child as an entry and
 * stores it as current. The element names, the error message and the argument that toBytes passes
 * on all come from a string table filled in the static initializer. The same initializer also sets
 * NAME.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

/**
 * Settings document read from an XML node.
 * The first recognised child element of the node sets the state of the document.
 */
public class CryptoSettings extends SettingsDocument {
    /**
     * Assigned at the end of the static initializer, from entry 3 of the string table.
     */
    public static final String NAME;
    
    @Override
    public byte[] toBytes(String pass) throws Exception {
        // Delegates to the inherited two-argument toBytes, with table entry 6 as the first
        // argument.
        return this.toBytes(STRINGS[6], pass);

    }
    
    public static CryptoSettings parse(Node root) throws XmlException {
        CryptoSettings result = new CryptoSettings();
        NodeList children = root.getChildNodes();
        // parsing stops at the first recognised child element
        for (int i = 0; i < children.getLength(); i++) {
            // In DOM, getLocalName returns null for text and comment nodes, so the next check
            // skips them.
            String name = children.item(i).getLocalName();
            if (name == null)
                continue;
            // Table entries 1, 2, 0 and 4 map in turn to states 0, 1, 2 and 3.
            if (name.equals(STRINGS[1])) {
                result.setState(0);
                break;
            }
            if (name.equals(STRINGS[2])) {
                result.setState(1);
                break;
            }
            if (name.equals(STRINGS[0])) {
                result.setState(2);
                break;
            }
            if (name.equals(STRINGS[4])) {
                result.setState(3);
                // Only state 3 carries a nested entry, and it is parsed from the matching child
                // itself.
                result.setCurrent(SettingsEntry.parse(children.item(i)));
                break;
            }
        }
        // If the state is still -1 after the loop, an XmlException is thrown with entry 5 as its
        // message.
        if (result.getState() == -1)
            throw new XmlException(STRINGS[5]);
        return result;
    }

    private static final String[] STRINGS;
    
    // decodes the string table from two encoded rows of length-prefixed chunks
    static {
        String[] FIELD_NAMES_ENCODED = new String[7];
        int j = 0;
        String FIELD_NAMES_ENCODED_ROW = "";
        int lenght = FIELD_NAMES_ENCODED_ROW.length();
        // This is the length of the first chunk; each later length is read from the character just
        // before its chunk.
        int valueKey = 26;
        int i = -1;
        int k = 28;
        boolean lastRow = false;
        while (true) {
            i++;
            char[] x = FIELD_NAMES_ENCODED_ROW.substring(i, i + valueKey).toCharArray();
            int j2 = 0;
            do {
                int mask;
                switch (j2 % 7) {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 6;
                        break;
                    case 3:
                        mask = 86;
                        break;
                    case 4:
                        mask = 39;
                        break;
                    case 5:
                        mask = 92;
                        break;
                    default:
                        mask = 60;
                        break;
                }
                // The key used depends on the row and on the position modulo 7; for example, the
                // first character of row one is XORed with 28 ^ 41 = 53.
                x[j2] ^= k ^ mask;
                j2++;
            } while (j2 < x.length);
            String stringVal = new String(x).intern();
            FIELD_NAMES_ENCODED[j++] = stringVal;
            // After this step, i points at the length character of the next chunk.
            i += valueKey;
            if (i < lenght) {
                valueKey = FIELD_NAMES_ENCODED_ROW.charAt(i);
                continue;
            }
            if (lastRow)
                break;
            FIELD_NAMES_ENCODED_ROW = "";
            lenght = FIELD_NAMES_ENCODED_ROW.length();
            // The second row restarts with its own first length and key, and lastRow caps the
            // table at two rows.
            valueKey = 21;
            i = -1;
            k = 35;
            lastRow = true;
        }
        STRINGS = FIELD_NAMES_ENCODED;
        // This must come after the table is assigned, because it reads from it.
        NAME = STRINGS[3];
    }
}
