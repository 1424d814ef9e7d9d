/*
 * Holds an ordered list of strings read from a DOM element and writes them back through
 * BinXmlWriter. A static initializer builds the names table that supplies the element names and
 * the error message. fromNode checks the element, collects the text of matching children into a
 * fresh list and stores it with setItems, and serialize emits the list item by item.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BinXmlWriter;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class NameList extends XmlBase {

    public static final String tagName;

    private ArrayList<String> items = new ArrayList<String>();

    private static final String[] names;

    static {
        // The loop cuts s into segments, each length read from the char just after the previous
        // segment, and interns one string per segment; when s runs out it restarts once on a
        // second block with its own first length and key.
        String[] temp = new String[6];
        int temp_index = 0;
        String s = "";
        int len = s.length();
        int step = 3;
        int key = 96;
        boolean secondBlock = false;
        int j = -1;
        while (true) {
            j++;
            char[] chars = s.substring(j, j + step).toCharArray();
            // each character is xor-ed with the key and a position-dependent mask
            int i = 0;
            do {
                int mask;
                // In the first block, position 8 gives 8 % 7 = 1, so the mask is 19 and the char
                // is XORed with 96 ^ 19 = 115.
                switch (i % 7) {
                case 0: mask = 35; break;
                case 1: mask = 19; break;
                case 2: mask = 115; break;
                case 3: mask = 97; break;
                case 4: mask = 83; break;
                case 5: mask = 120; break;
                default: mask = 48; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            temp[temp_index++] = new String(chars).intern();
            j += step;
            if (j < len) {
                step = s.charAt(j);
                continue;
            }
            if (secondBlock) {
                break;
            }
            s = "";
            len = s.length();
            step = 3;
            key = 64;
            j = -1;
            secondBlock = true;
        }
        names = temp;
        tagName = names[5];
    }

    /**
     * @return the items
     */
    public ArrayList<String> getItems() {
        return items;
    }

    /**
     * @param items the items to set
     */
    public void setItems(ArrayList<String> items) {
        // A null argument is ignored, so the current list stays and getItems never returns null.
        if (items != null) {
            this.items = items;
        }
    }

    public static NameList fromNode(Node n) throws Exception {
        if (n.getLocalName().equals(names[3])) {
            NameList sl = new NameList();

            ArrayList<String> items = new ArrayList<String>();

            NodeList children = n.getChildNodes();
            for (int i = 0; i < children.getLength(); ++i) {
                Node item = children.item(i);
                String name = item.getLocalName();
                // Nodes without a local name, such as text between elements, are skipped.
                if (name == null) {
                    continue;
                }

                if (name.equals(names[4])) {
                    Node child = children.item(i);
                    NodeList nchildren = child.getChildNodes();

                    // Only the first child's value is kept as the item's text.
                    String value = nchildren.item(0).getNodeValue();
                    items.add(value);
                }
            }

            sl.setItems(items);
            return sl;
        } else {
            throw new XmlException(names[2]);
        }
    }


    public byte[] serialize(String userAgent, String version) {
        BinXmlWriter writer = new BinXmlWriter(userAgent, version);

        // Each call uses a new writer, and each item sits between a writeValue with names[0] and a
        // writeElement with names[1], inside the outer names[5] pair; an empty list yields just
        // that outer pair.
        writer.writeValue(names[5], dirty);
        for (String value : items) {
            writer.writeValue(names[0], dirty);
            writer.writeEscaped(value);
            writer.writeElement(names[1]);
        }
        writer.writeElement(names[5]);

        return writer.toByteArray();
    }
}
