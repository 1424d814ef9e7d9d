package pl.com.galmelix.xml.element3;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class SettingMap extends XmlNodeBase {

    public static final String TAG;

    private HashMap<String, String> entries = new HashMap<>();
    private static final String[] lookup;

    // Decodes the packed tag names: two packed parts, each a run of length-prefixed entries.
    static {
        String[] names = new String[4];
        int count = 0;
        String anInput = "";
        int len = anInput.length();
        char partLength = '$';
        int start = -1;
        int key = 16;
        boolean lastPart = false;
        while (true) {
            start++;
            char[] chars = anInput.substring(start, start + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 114;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 45;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            names[count++] = new String(chars).intern();
            start += partLength;
            if (start < len) {
                partLength = anInput.charAt(start);
                continue;
            }
            if (lastPart) {
                break;
            }
            anInput = "";
            len = anInput.length();
            partLength = '\u0007';
            start = -1;
            key = 7;
            lastPart = true;
        }
        lookup = names;
        TAG = lookup[3];
    }

    public HashMap<String, String> getEntries() {
        return entries;
    }

    public void setEntries(HashMap<String, String> entries) {
        this.entries = entries;
    }

    public static SettingMap parse(Node node) throws Exception {
        SettingMap result = new SettingMap();

        String[] names = ColorEntry.getNames();
        if (!node.getLocalName().equals(lookup[2])) {
            throw new XmlException(lookup[0]);
        }
        HashMap<String, String> entries = new HashMap<>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (names == null) {
                return result;
            }
            if (child.getLocalName() != null && child.getLocalName().equals(lookup[1])) {
                Entry entry = Entry.fromNode(child);
                entries.put(entry.getKey(), entry.getValue());
            }
        }
        result.setEntries(entries);

        return result;
    }
}
