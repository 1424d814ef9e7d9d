/*
 * Reads and writes a list of text entries as XML. parse turns a DOM element with the expected
 * local name into the list, and serialize writes it back through XmlWriter as one wrapping element
 * with one child element per entry. Both methods take their tag strings from the names table,
 * which the static initializer fills when the class loads. Because setItems ignores null and the
 * field starts empty, items is never null.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class TagListElement extends XmlNodeBase {
    public static final String tagName;

    private ArrayList<String> items = new ArrayList<String>();

    public ArrayList<String> getItems() {
        return items;
    }


    public void setItems(ArrayList<String> items) {
        // A null argument leaves the current list in place instead of clearing it.
        if(items == null) {
            return;
        }
        this.items = items;
    }

    public static TagListElement parse(Node node) throws Exception {
        // Here a nonzero Guard.counter() value makes the loop return on the first child before
        // setItems runs, leaving the list empty. This is the opposite test from
        // StringListElement.parse.
        int cnt = Guard.counter();

        if (node.getLocalName().equals(names[0])) {
            TagListElement e = new TagListElement();
            ArrayList<String> tmp = new ArrayList<String>();
            NodeList nl = node.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                if (cnt != 0) {
                    return e;
                }
                String localName = nl.item(i).getLocalName();
                if (localName == null) continue;
                String value = nl.item(i).getLocalName();
                if (value.equals(names[3])) {
                    // Only the first child node's value is taken, so a matching child holding the
                    // text x adds "x".
                    value = nl.item(i).getChildNodes().item(0).getNodeValue();
                    tmp.add(value);
                }
            }
            e.setItems(tmp);
            return e;
        } else

            throw new XmlException(names[5]);

    }

    /**
     * For items ["a","b"] the writer receives writePrefixed(names[2]), then
     * writePrefixed(names[1]), escaped "a" and writeOpenTag(names[4]). The same three calls follow
     * for "b", and writeOpenTag(names[2]) comes last. With no items, only the two names[2] calls
     * are made.
     */
    public byte[] serialize(String tab, String endl) {
        XmlWriter w = new XmlWriter(tab, endl);
        int cnt = Guard.counter();
        w.writePrefixed(names[2], valid);
        Iterator<String> it = items.iterator();

        while (it.hasNext()) {
            String val = it.next();

            w.writePrefixed(names[1], valid);
            w.writeEscaped(val);
            w.writeOpenTag(names[4]);

            // A nonzero counter value returns after the first entry, so the final names[2] call is
            // never made.
            if (cnt != 0)
                return w.getOutput();
        }
        w.writeOpenTag(names[2]);
        return w.getOutput();
    }

    private static final String names[];

    // Decodes the packed string table.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = '\u001c';
        int pos = -1;
        int base = 96;
        boolean lastPart = false;
        while (true) {
            char[] chars = packed.substring(++pos, pos + partLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 69;
                        break;
                    case 1:
                        key = 62;
                        break;
                    case 2:
                        key = 12;
                        break;
                    case 3:
                        key = 60;
                        break;
                    case 4:
                        key = 121;
                        break;
                    case 5:
                        key = 59;
                        break;
                    default:
                        key = 44;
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
            base = 16;
        }
        // tagName is taken from the table only after decoding finishes, because names is assigned
        // just above.
        names = decoded;
        tagName = names[2];
    }
}
