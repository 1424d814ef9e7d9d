/*
 * Builds a list of strings from a DOM element: parse checks the element's local name against
 * keys[0], throwing XmlException with keys[1] otherwise, then collects the text of each direct
 * child whose local name is keys[3], in document order. It has no writing method, and its setter
 * stores whatever it is given. Names come from the keys table that the static initializer fills at
 * class load.
 */
package pl.com.galmelix.xml.element3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class ValueList extends XmlNodeBase {

    public static final String TAG;
    private static final String[] keys;
    /**
     * Starts empty, so a new instance returns an empty list; setValues can still replace it with
     * null.
     */
    private ArrayList<String> values = new ArrayList<String>();

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public static ValueList parse(Node node) throws Exception {
        if (!node.getLocalName().equals(keys[0]))
            throw new XmlException(keys[1]);

        ValueList result = new ValueList();
        ArrayList<String> values = new ArrayList<String>();
        NodeList list = node.getChildNodes();

        for (int i = 0; i < list.getLength(); i++) {
            // Text and comment children have no local name and are skipped here.
            if (list.item(i).getLocalName() == null)
                continue;
            if (list.item(i).getLocalName().equals(keys[3])) {
                // Takes only the first child's value, so <x>abc</x> gives "abc"; an empty child
                // element has no first child and this line then throws NullPointerException.
                String value = list.item(i).getChildNodes().item(0)
                        .getNodeValue();
                values.add(value);
            }
        }
        result.setValues(values);
        return result;
    }

    // Splits a packed string into length-prefixed parts and decodes each one.
    private static int unpack(String packed, int firstLength, int key,
            String[] out, int count) {
        // Same splitting as in the other element classes: each later part's length is the char
        // stored before it, and the next free index is returned.
        int length = firstLength;
        int pos = 0;
        while (true) {
            out[count++] = decrypt(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length())
                return count;
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Each char is XORed with key XOR one of seven masks cycling by index; the result is interned.
     */
    private static String decrypt(String text, int key) {
        char[] chars = text.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
            case 0:
                mask = 69;
                break;
            case 1:
                mask = 2;
                break;
            case 2:
                mask = 85;
                break;
            case 3:
                mask = 59;
                break;
            case 4:
                mask = 43;
                break;
            case 5:
                mask = 60;
                break;
            default:
                mask = 85;
                break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    static {
        // Two calls fill the four slots, the second continuing from the first call's count.
        String[] table = new String[4];
        int count = unpack("", 17, 90, table, 0);
        unpack("", 17, 103, table, count);
        keys = table;
        TAG = keys[2];
    }
}
