/*
 * Reads provider settings from an XML element. The static block builds two tag names. fromNode
 * looks for the first child named tagNames[0] and parses it with BooleanSetting2.parse. elementTag
 * exposes tagNames[1].
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class ProviderSettings2 {
    public static final String elementTag;
    BooleanSetting2 provider = null;
    private static final String[] tagNames;

    static {
        // Tag names are stored encoded as length-prefixed segments
        String[] names = new String[2];
        int count = 0;
        String data = "";
        int[] mask = {105, 3, 100, 59, 113, 6, 56};
        int segmentLength = '\u0014';
        int pos = -1;
        while (true) {
            // pos starts at -1, so the first segment is read from index 0. Later passes step over
            // the length char that precedes each segment.
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (80 ^ mask[j % 7]));
                j++;
            } while (j < chars.length);
            names[count++] = new String(chars).intern();
            pos += segmentLength;
            // Ends at the end of data; otherwise the char at pos gives the next segment's length,
            // e.g. 20 for the first.
            if (pos >= data.length()) {
                break;
            }
            segmentLength = data.charAt(pos);
        }
        tagNames = names;
        elementTag = tagNames[1];
    }

    public BooleanSetting2 getProvider() {
        return provider;
    }

    public static ProviderSettings2 fromNode(Node root) throws XmlException {
        ProviderSettings2 ps = new ProviderSettings2();
        NodeList list = root.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            String tagname = list.item(i).getLocalName();
            if (tagname == null) {
                continue;
            }
            if (tagname.equals(tagNames[0])) {
                ps.provider = BooleanSetting2.parse(list.item(i));
                // Returns at the first match, so later matches are ignored; with no match,
                // provider stays null.
                return ps;
            }
        }
        return ps;
    }
}
