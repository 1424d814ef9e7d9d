/*
 * Parses an XML element into a holder for one optional BooleanSetting2 child. parse scans child
 * nodes, compares their local names with tagNames[1], and hands a match to
 * BooleanSetting2.fromXml. The global read flag from Settings controls the scan: when set,
 * nameless nodes are skipped and the first match ends the scan; when cleared, only the first child
 * is checked. subSettings stays null if nothing matches.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class ProviderSettings2 {
    public static final String text;

    /**
     * Package-private so parse can assign it directly; null when no matching child was found.
     */
    BooleanSetting2 subSettings = null;

    private static final String[] tagNames;
    public BooleanSetting2 getSubSettings() {
        return this.subSettings;
    }

    /**
     * Example with the flag set and children [whitespace text, matching element]: the text node is
     * skipped, the element is parsed, and the method returns. With the flag cleared and a first
     * child of another name, it returns with subSettings null.
     */
    public static ProviderSettings2 parse(Node xmlNode) throws XmlException {
        int flag = Settings.getReadFlag();
        ProviderSettings2 providerSettings2 = new ProviderSettings2();
        NodeList childNodes = xmlNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            String localName = childNodes.item(i).getLocalName();
            // Only with the flag set are null local names skipped; with the flag cleared, a
            // nameless first child reaches equals below.
            if (flag != 0 && localName == null) {
                continue;
            }
            if (localName.equals(tagNames[1])) {
                providerSettings2.subSettings = BooleanSetting2.fromXml(childNodes.item(i));
                // The first matching child wins, and later matching siblings are never read.
                if (flag != 0) {
                    return providerSettings2;
                }
            }
            // with the flag cleared only the first child is looked at
            if (flag == 0) {
                return providerSettings2;
            }
        }
        return providerSettings2;
    }
    static {
        // decodes the length-prefixed, XOR-masked tag names
        String[] strings = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 9;
        int offset = -1;
        // Each pass unmasks chunkLength chars starting after offset; the char after the chunk
        // gives the next length, and the loop ends when the block is used up.
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 64;
                        break;
                    case 1:
                        key = 33;
                        break;
                    case 2:
                        key = 46;
                        break;
                    case 3:
                        key = 25;
                        break;
                    case 4:
                        key = 72;
                        break;
                    case 5:
                        key = 72;
                        break;
                    default:
                        key = 52;
                        break;
                }
                // The mask is 31 ^ key, with key chosen by index mod 7; for example, index 7 uses
                // key 64, giving 31 ^ 64 = 95.
                chars[index] = (char) (chars[index] ^ (31 ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        tagNames = strings;
        text = tagNames[0];
    }


}
