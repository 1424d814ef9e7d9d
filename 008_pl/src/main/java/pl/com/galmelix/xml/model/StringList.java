/*
 * Parses a DOM element into an ordered list of strings, taking the text of each matching child;
 * unlike NameList it only reads and has no serialize. A static initializer fills the names table
 * that holds the expected element names and the error message.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class StringList extends XmlBase {

    public static final String tagName;

    private ArrayList<String> items = new ArrayList<String>();

    private static final String[] names;

    static {
        // This is the same two-block segment loop as in NameList, here with a first length of 46
        // and key 33, then 17 and 69.
        String[] temp = new String[4];
        int temp_index = 0;
        String s = "";
        int len = s.length();
        int step = 46;
        int key = 33;
        boolean secondBlock = false;
        int j = -1;
        while (true) {
            j++;
            char[] chars = s.substring(j, j + step).toCharArray();
            // each character is xor-ed with the key and a position-dependent mask
            int i = 0;
            do {
                int mask;
                // In the first block, position 0 uses mask 39, so chars are XORed with 33 ^ 39 =
                // 6.
                switch (i % 7) {
                case 0: mask = 39; break;
                case 1: mask = 106; break;
                case 2: mask = 57; break;
                case 3: mask = 59; break;
                case 4: mask = 28; break;
                case 5: mask = 10; break;
                default: mask = 62; break;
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
            step = 17;
            key = 69;
            j = -1;
            secondBlock = true;
        }
        names = temp;
        tagName = names[2];
    }

    public StringList() {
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
        // Stores the argument as given, null included, so getItems can return null after
        // setItems(null).
        this.items = items;
    }

    public static StringList fromNode(Node n) throws Exception {
        // Only an element whose local name equals names[3] is accepted; anything else throws
        // XmlException carrying names[0].
        if (n.getLocalName().equals(names[3])) {
            StringList sl = new StringList();

            ArrayList<String> items = new ArrayList<String>();

            NodeList children = n.getChildNodes();
            for (int i = 0; i < children.getLength(); ++i) {
                Node item = children.item(i);
                String name = item.getLocalName();
                // Non-element children, such as whitespace text, have no local name and are
                // skipped.
                if (name == null) {
                    continue;
                }

                if (name.equals(names[1])) {
                    Node child = children.item(i);
                    NodeList nchildren = child.getChildNodes();

                    // Takes only the first child's value, so text split across several child nodes
                    // keeps just its first piece.
                    String value = nchildren.item(0).getNodeValue();
                    items.add(value);
                }
            }

            sl.setItems(items);
            return sl;
        } else {
            throw new XmlException(names[0]);
        }
    }
}
