/*
 * Reads and writes a list of strings held in an XML element. parse checks the local name against
 * keys[1] and collects the first text node of each direct child named keys[3]; toBytes writes
 * keys[4] around one entry per value, opened with keys[2] and closed with keys[5]. The values
 * field starts empty and setValues ignores null, so it cannot become null and toBytes can iterate
 * it without a check.
 */
package pl.com.galmelix.xml.element3;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ValueListElement extends XmlNodeBase {

    public static final String TAG;
    private static final String[] keys;
    private ArrayList<String> values = new ArrayList<String>();

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        // Without this guard a null list would make the loop in toBytes throw.
        if (values != null)
            this.values = values;
    }

    public static ValueListElement parse(Node node) throws Exception {
        if (!node.getLocalName().equals(keys[1]))
            throw new XmlException(keys[0]);

        ValueListElement result = new ValueListElement();
        ArrayList<String> values = new ArrayList<String>();
        NodeList list = node.getChildNodes();

        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i).getLocalName() == null)
                continue;
            if (list.item(i).getLocalName().equals(keys[3])) {
                // An empty child element has no first child, so item(0) is null and this throws
                // NullPointerException.
                String value = list.item(i).getChildNodes().item(0)
                        .getNodeValue();
                values.add(value);
            }
        }
        result.setValues(values);
        return result;
    }

    /**
     * For values ["a", "b"] the output is keys[4], then two keys[2]/value/keys[5] entries in list
     * order, then keys[4] again; an empty list gives only the outer pair.
     */
    public byte[] toBytes(String idHex, String actionHex) {
        XmlWriter writer = new XmlWriter(idHex, actionHex);
        writer.writePrefixed(keys[4], valid);

        for (Iterator itarator = values.iterator(); itarator.hasNext();) {
            String value = (String) itarator.next();
            writer.writePrefixed(keys[2], valid);
            // Only the value text goes through writeEscaped; the tag names are written through
            // writePrefixed and writeOpenTag.
            writer.writeEscaped(value);
            writer.writeOpenTag(keys[5]);
        }

        writer.writeOpenTag(keys[4]);
        return writer.getOutput();
    }

    // Splits a packed string into length-prefixed parts and decodes each one.
    private static int unpack(String packed, int firstLength, int key,
            String[] out, int count) {
        // The first part is firstLength chars; each later length is read from the char before its
        // part, and the next free index is returned.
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
     * XORs each char with key XOR a mask chosen by index mod 7, interning the result.
     */
    private static String decrypt(String text, int key) {
        char[] chars = text.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
            case 0:
                mask = 96;
                break;
            case 1:
                mask = 100;
                break;
            case 2:
                mask = 28;
                break;
            case 3:
                mask = 24;
                break;
            case 4:
                mask = 104;
                break;
            case 5:
                mask = 65;
                break;
            default:
                mask = 119;
                break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    static {
        // Six slots: the first call stores its parts from index 0, the second appends after them.
        String[] table = new String[6];
        int count = unpack("", 57, 64, table, 0);
        unpack("", 28, 62, table, count);
        keys = table;
        TAG = keys[4];
    }
}
