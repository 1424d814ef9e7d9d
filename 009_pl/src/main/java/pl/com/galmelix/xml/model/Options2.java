/*
 * Turns one DOM element into an Options2 that holds a string-to-string map. Element names come
 * from a label table decoded once at class load, which also supplies tagName. parse checks the
 * element's local name first. Each matching child is read through Attribute.parseAttribute, and
 * its key and value go into the map.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class Options2 extends AbstractXmlNode {

    //<editor-fold desc="Labels" defaultstate="collapsed">
    private static final String labels[] = decodeLabels();

    /**
     * The second unpack continues at the slot count returned by the first, and it uses a different
     * key and a different first length.
     */
    private static String[] decodeLabels() {
        String[] result = new String[4];
        int count = unpack(result, 0, "", 41, 18);
        unpack(result, count, "", 12, 72);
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
                // With key 18 at j = 2, mask gives 85, and 18 ^ 85 = 71 is the value XORed into
                // that char.
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
                j++;
            } while (j < chars.length);
            // Interning lets every label equal to another pooled string share the same object.
            target[count++] = new String(chars).intern();
            pos += partLength;
            if (pos >= packed.length()) {
                return count;
            }
            // The code value of this char becomes the next part's length, and pos then steps past
            // it.
            partLength = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * The seven values repeat, so indexes 2 and 9 use the same value.
     */
    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 12;
            case 1:
                return 15;
            case 2:
                return 85;
            case 3:
                return 47;
            case 4:
                return 19;
            case 5:
                return 20;
            default:
                return 127;
        }
    }
    //</editor-fold>

    public static final String tagName = labels[2];

    //<editor-fold desc="Getters, Setters" defaultstate="collapsed">
    private HashMap<String, String> values = new HashMap<>();

    /**
     * Returns the live map rather than a copy.
     */
    public HashMap<String, String> getValues() {
        return values;
    }

    public void setValues(HashMap<String, String> values) {
        this.values = values;
    }
    //</editor-fold>

    public static Options2 parse(final Node options) throws Exception {
        // The instance is created before the name check, so it is simply dropped when the check
        // throws.
        Options2 newOptions = new Options2();

        // A local name other than labels[3] raises XmlException with labels[0] as its message.
        if (! options.getLocalName().equals(labels[3])) {
            throw new XmlException(labels[0]);
        }

        HashMap<String, String> map = new HashMap<String, String>();

        NodeList attributes = options.getChildNodes();
        for (int i = 0; i < attributes.getLength(); i++) {
            final Node anode = attributes.item(i);
            // Nodes without a local name, such as text or comments, are skipped before the
            // comparison, which would otherwise dereference null.
            if (anode.getLocalName() == null) {
                continue;
            }
            if (anode.getLocalName().equals(labels[1])) {
                final Attribute attr = Attribute.parseAttribute(anode);

                // A repeated key replaces the earlier value, so the last attribute with that key
                // wins.
                map.put(attr.getKey(), attr.getValue());
            }
        }

        newOptions.setValues(map);

        return newOptions;
    }

}
