/*
 * Turns one DOM element into a Value that holds an ordered list of ConfigReader objects. The
 * accepted element name, the child name and tagName come from a label table decoded once at class
 * load. parse rejects an element with the wrong local name by throwing XmlException. Each matching
 * child is handed to ConfigReader.parse and appended to the list in document order.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class Value extends AbstractXmlNode {

    //<editor-fold desc="Labels" defaultstate="collapsed">
    private static final String labels[] = decodeLabels();

    /**
     * The two unpack calls share one four-slot table, and the second starts at the index where the
     * first stopped.
     */
    private static String[] decodeLabels() {
        String[] result = new String[4];
        int count = unpack(result, 0, "", 40, 60);
        unpack(result, count, "", 11, 117);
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
                // With key 60 at j = 3, mask gives 42, and 60 ^ 42 = 22 is the value XORed into
                // that char.
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
                j++;
            } while (j < chars.length);
            // Interning gives equal labels a single shared String instance.
            target[count++] = new String(chars).intern();
            pos += partLength;
            if (pos >= packed.length()) {
                return count;
            }
            // This char's code value sets the length of the next part, and pos then moves past it.
            partLength = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Positions wrap every seven chars, so index 10 uses the same value as index 3.
     */
    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 73;
            case 1:
                return 11;
            case 2:
                return 6;
            case 3:
                return 42;
            case 4:
                return 38;
            case 5:
                return 14;
            default:
                return 40;
        }
    }
    //</editor-fold>

    public static final String tagName = labels[2];

    //<editor-fold desc="Getters, Setters" defaultstate="collapsed">
    private ArrayList<ConfigReader> items = new ArrayList<>();

    /**
     * Returns the stored list itself, so the caller's changes also change this Value.
     */
    public ArrayList<ConfigReader> getItems() {
        return items;
    }

    public void setItems(ArrayList<ConfigReader> items) {
        this.items = items;
    }
    //</editor-fold>

    public static Value parse(final Node value) throws Exception {
        Value newValue = new Value();
        ArrayList<ConfigReader> items = new ArrayList<>();

        // Only a local name equal to labels[1] is accepted; any other name raises XmlException
        // with labels[0] as its message.
        if (value.getLocalName().equals(labels[1])) {

            NodeList nlist = value.getChildNodes();
            for (int i = 0; i < nlist.getLength(); i++) {
                final Node anode = nlist.item(i);
                // Text and other nodes without a local name are skipped before the name
                // comparison.
                if (anode.getLocalName() == null) {
                    continue;
                }
                if (anode.getLocalName().equals(labels[3])) {
                    // Items keep document order, and repeated children are all kept, not merged.
                    items.add(ConfigReader.parse(anode));
                    continue;
                }
            }

            newValue.setItems(items);

            return newValue;

        } else {
            throw new XmlException(labels[0]);
        }
    }

}
