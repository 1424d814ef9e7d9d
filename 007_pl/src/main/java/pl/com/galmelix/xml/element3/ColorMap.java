package pl.com.galmelix.xml.element3;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class ColorMap extends XmlNodeBase {

    public static final String TAG;

    private HashMap<String, String> entries = new HashMap<>();
    private static final String[] lookup;

    // Decodes the packed tag names: two packed parts, each a run of length-prefixed entries.
    static {
        String[] names = new String[4];
        int index = 0;
        String blob = "";
        int blobLen = blob.length();
        char partLength = '\u0003';
        int i = -1;
        int key = 67;
        boolean lastPart = false;
        while (true) {
            i++;
            char[] buf = blob.substring(i, i + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 56;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 31;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 57;
                        break;
                }
                buf[j] = (char) (buf[j] ^ (key ^ mask));
                j++;
            } while (j < buf.length);
            names[index++] = new String(buf).intern();
            i += partLength;
            if (i < blobLen) {
                partLength = blob.charAt(i);
                continue;
            }
            if (lastPart) {
                break;
            }
            blob = "";
            blobLen = blob.length();
            partLength = '.';
            i = -1;
            key = 83;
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

    public static ColorMap parse(Node node) throws Exception {
        String[] names = ColorEntry.getNames();
        if (!node.getLocalName().equals(lookup[1])) {
            throw new XmlException(lookup[2]);
        }
        ColorMap result = new ColorMap();

        HashMap<String, String> entries = new HashMap<>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (names == null) {
                return result;
            }
            if (child.getLocalName() != null && child.getLocalName().equals(lookup[0])) {
                ColorEntry entry = ColorEntry.fromNode(child);
                entries.put(entry.getKey(), entry.getValue());
            }
        }
        result.setEntries(entries);

        return result;
    }
}
