/*
 * Turns one DOM element into a Body3 that holds a map of string keys to string values. The element
 * and child names it checks come from a label table, which is decoded once when the class loads;
 * tagName is read from that same table. parse checks the element's local name and throws
 * XmlException if it does not match. It then passes each matching child element to
 * XmlEntry.fromNode and stores the resulting key and value in the map.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlException;

public class Body3 extends AbstractXmlNode {

    //<editor-fold desc="Labels" defaultstate="collapsed">
    private static final String labels[] = decodeLabels();

    /**
     * Fills a four-slot table in two passes. The second unpack starts writing at the count the
     * first one returned, so the two calls must run in this order and must not produce more than
     * four parts between them.
     */
    private static String[] decodeLabels() {
        String[] result = new String[4];
        int count = unpack(result, 0, "", 3, 63);
        unpack(result, count, "", 23, 25);
        return result;
    }

    // Labels are stored XOR-masked; every part of a packed string except the first is preceded by its length.
    private static int unpack(String[] target, int count, String packed, int firstLength, int key) {
        int pos = 0;
        int partLength = firstLength;
        while (true) {
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                // Each char is XORed with key ^ mask(j). For example, with key 63 at j = 8, 8 % 7
                // = 1 selects 44, and 63 ^ 44 = 19.
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
                j++;
            } while (j < chars.length);
            // intern returns the pooled instance, so equal labels share one String object.
            target[count++] = new String(chars).intern();
            pos += partLength;
            if (pos >= packed.length()) {
                return count;
            }
            // The char after each part is taken as a number: its code value is the next part's
            // length, and the char itself is then skipped.
            partLength = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Picks one of seven fixed values by position, so index 7 gets the same value as index 0.
     */
    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 5;
            case 1:
                return 44;
            case 2:
                return 15;
            case 3:
                return 78;
            case 4:
                return 23;
            case 5:
                return 94;
            default:
                return 58;
        }
    }
    //</editor-fold>

    public static final String tagName = labels[1];

    //<editor-fold desc="Getters, Setters" defaultstate="collapsed">
    private HashMap<String, String> values = new HashMap<>();

    /**
     * Returns the stored map itself, so changes made by the caller also change this object.
     */
    public HashMap<String, String> getValues() {
        return values;
    }

    public void setValues(HashMap<String, String> values) {
        this.values = values;
    }
    //</editor-fold>

    public static Body3 parse(final Node body) throws Exception {
        // Only an element whose local name equals labels[2] is accepted; any other raises
        // XmlException with labels[3] as its message.
        if (body.getLocalName().equals(labels[2])) {
            Body3 newBody = new Body3();

            HashMap<String, String> map = new HashMap<String, String>();

            NodeList flags = body.getChildNodes();
            for (int i = 0; i < flags.getLength(); i++) {
                final Node anode = flags.item(i);
                // Children with no local name, such as text between elements, are skipped. A key
                // that appears again overwrites the earlier value, so the last one wins.
                if ((anode.getLocalName() != null) && anode.getLocalName().equals(labels[0])) {
                    final XmlEntry entry = XmlEntry.fromNode(anode);

                    map.put(entry.getKey(), entry.getValue());
                }
            }

            newBody.setValues(map);

            return newBody;
        } else {
            throw new XmlException(labels[3]);
        }
    }

}
