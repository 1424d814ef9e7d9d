/*
 * Reads an optional nested BooleanSetting2 from an XML element, looking for a child whose local
 * name is the first of two decoded names; the second name becomes the public label. How far parse
 * scans is decided by Settings.isFlowEnabled().
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class EntrySettings {
    private static final String[] elementNames;
    public static final String label;
    /**
     * Package-private and null until parse finds a matching child, so getEntry can return null.
     */
    BooleanSetting2 entry = null;

    public BooleanSetting2 getEntry() {
        return this.entry;
    }

    public static EntrySettings parse(Node node) throws XmlException {
        EntrySettings entrySettings = new EntrySettings();
        // True selects a full scan that skips unnamed nodes and stops at the first match; false
        // limits parsing to the very first child node.
        boolean c = Settings.isFlowEnabled();
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            String localName = childNodes.item(i).getLocalName();
            if (c && localName == null) {
                continue;
            }
            // The only recognised child name; nothing else is parsed, so an element with no match
            // yields an EntrySettings whose entry is null.
            if (localName.equals(elementNames[0])) {
                entrySettings.entry = BooleanSetting2.parse(childNodes.item(i));
                // Returning on the first match means later matching children are ignored in the
                // full scan.
                if (c) {
                    return entrySettings;
                }
            }
            // Without a full scan only the first child is examined
            if (!c) {
                return entrySettings;
            }
        }
        return entrySettings;
    }

    // XOR-decodes the element names from a packed string of length-prefixed chunks
    static {
        // Two slots: index 0 is the child element name and index 1 the label.
        String[] names = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Single pass: the first chunk is 20 characters, and the character after each chunk gives
        // the next chunk's length, skipped by the increment at the loop top.
        int chunkLength = 20;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 6;
                        break;
                    case 1:
                        key = 58;
                        break;
                    case 2:
                        key = 35;
                        break;
                    case 3:
                        key = 19;
                        break;
                    case 4:
                        key = 20;
                        break;
                    case 5:
                        key = 60;
                        break;
                    default:
                        key = 6;
                        break;
                }
                // Each position's key is combined with 13 before the XOR; the key cycle repeats
                // every seven characters.
                chars[index] = (char) (chars[index] ^ (13 ^ key));
                index++;
            } while (index < chars.length);
            names[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // Ends once the offset passes the packed length.
            break;
        }
        elementNames = names;
        label = elementNames[1];
    }
}
