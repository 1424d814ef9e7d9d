package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlException;

public class Parameters extends XmlElement {
    public Parameters() {
    }
    private HashMap<String, String> values = new HashMap<>();
    /**
     * Index 0 is the expected element name, 1 the XmlException message, 2 the root tag and 3 the
     * child tag matched.
     */
    private static final String[] lookups;
    public static final String ROOT_TAG;

    public HashMap<String, String> getValues() {
        return values;
    }

    public void setValues(HashMap<String, String> values) {
        this.values = values;
    }
    public static Parameters parse(Node node) throws Exception {
        // If the name does not match, an XmlException is thrown and no object is built.
        if (!node.getLocalName().equals(lookups[0])) {
            throw new XmlException(lookups[1]);
        }

        Parameters param = new Parameters();
        HashMap<String, String> map = new HashMap<>();

        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node childNode = nl.item(i);
            // nodes without a local name (text, comments) are skipped
            if (childNode.getLocalName() != null && childNode.getLocalName().equals(lookups[3])) {
                XmlEntry pe = XmlEntry.fromNode(childNode);
                // Duplicate keys keep only the value of the last matching child.
                map.put(pe.getKey(), pe.getValue());
            }
        }

        // The map is set even when empty, so a parsed element with no matching children still
        // yields an empty, non-null map.
        param.setValues(map);
        return param;
    }
    static {
        // decodes the tag names from two encoded sources, chunk by chunk
        String[] reconstituees = new String[4];
        int[] mask = {35, 13, 87, 95, 127, 41, 84};
        int cursor = 0;
        String raw = "";
        int length = "".length();
        int dataLen = 18;
        int key = 48;
        boolean secondSource = false;
        int i = -1;

        while (true) {
            i++;
            // Each chunk starts at i and takes dataLen characters. It begins with the first length
            // and, after each chunk, with the length character that follows.
            char[] restand = raw.substring(i, i + dataLen).toCharArray();

            int decoded = 0;
            do {
                restand[decoded] = (char) (restand[decoded] ^ (key ^ mask[decoded % 7]));
                decoded++;
            } while (decoded < restand.length);

            // Each chunk fills the next slot, so the total number of chunks across both sources
            // must fit the four slots.
            reconstituees[cursor++] = (new String(restand)).intern();

            i = i + dataLen;
            if (i < length) {
                dataLen = raw.charAt(i);
                continue;
            }
            if (secondSource) {
                break;
            }
            // After the first source runs out, the loop starts over on the second one with its own
            // length and key. It breaks once that source is also used up.
            raw = "";
            length = "".length();
            dataLen = 18;
            key = 4;
            i = -1;
            secondSource = true;
        }

        lookups = reconstituees;

        ROOT_TAG = lookups[2];
    }
}
