/*
 * Turns a DOM element into a list of text values. parse checks the element's local name against
 * one entry of the static names table, walks its direct children and collects the text of each
 * child whose local name matches another entry. The names table and tagName are filled once in the
 * static initializer when the class loads, and every lookup in parse reads from it. An element
 * with a different local name raises XmlException.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class StringListElement extends XmlNodeBase {
    public static final String tagName;

    /**
     * Starts as an empty list, so a freshly built element that never reaches setItems still
     * returns a non-null list.
     */
    private ArrayList<String> items = new ArrayList<String>();

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    /**
     * Children with a null local name, which DOM gives for text and comment nodes, are skipped. A
     * matching child adds only the value of its first child node, so a matching child that holds
     * the text a adds "a".
     */
    public static StringListElement parse(Node node) throws Exception {
        int cnt = Guard.token();
        if (node.getLocalName().equals(names[0])) {
            StringListElement e = new StringListElement();
            ArrayList<String> tmp = new ArrayList<String>();
            NodeList nl = node.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                // When the value from Guard.token() is zero and there is at least one child, this
                // returns on the first pass before setItems runs, so the result keeps its empty
                // initial list.
                if (cnt == 0) return e;
                String localName = nl.item(i).getLocalName();
                if (localName == null) continue;
                String value = nl.item(i).getLocalName();
                if (value.equals(names[2])) {
                    value = nl.item(i).getChildNodes().item(0).getNodeValue();
                    tmp.add(value);
                }
            }
            // Values are gathered in tmp and assigned in one step, so items is replaced as a whole
            // rather than appended to.
            e.setItems(tmp);
            return e;
        } else
            throw new XmlException(names[1]);
    }

    private static final String names[];

    // Decodes the packed string table.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = '\u0011';
        int pos = -1;
        int base = 91;
        boolean lastPart = false;
        while (true) {
            char[] chars = packed.substring(++pos, pos + partLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 104;
                        break;
                    case 1:
                        key = 46;
                        break;
                    case 2:
                        key = 2;
                        break;
                    case 3:
                        key = 24;
                        break;
                    case 4:
                        key = 54;
                        break;
                    case 5:
                        key = 113;
                        break;
                    default:
                        key = 84;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (base ^ key));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastPart)
                break;
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            partLength = 3;
            pos = -1;
            base = 33;
        }
        // tagName is read only after the table is complete. Both fields are final and assigned
        // only in this block.
        names = decoded;
        tagName = names[3];
    }
}
