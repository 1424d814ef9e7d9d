/*
 * Reads a list of Pair records from a DOM element. After checking the element's local name, parse
 * collects each child element whose local name equals names[1], parses it with Pair.parse, and
 * keeps the records in document order. The static initializer fills the names table through two
 * decode calls, with the second appending after the first, and exposes the third entry as NAME.
 * Children that are not elements, or that have other names, are ignored, so no matches gives an
 * empty list, not null.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Class represents a list of envelope records read from child elements (each record is 009's
 * {@link Pair}, the twin of this part's left-out envelope, whose name another part's class holds).
 */

public class RecordList extends XmlNodeBase {
    public static final String NAME;
    private final static String[] names;
    static {
        String[] decoded = new String[4];
        int count = decode("", 24, 61, decoded, 0);
        decode("", 24, 35, decoded, count);
        names = decoded;
        NAME = names[2];
    }
    /**
     * Starts as an empty list, but parse replaces it with its own list, and setRecords stores
     * whatever reference it is given, including null.
     */
    ArrayList<Pair> records = new ArrayList<Pair>();

    public ArrayList<Pair> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<Pair> records) {
        this.records = records;
    }

    public static RecordList parse(Node input) throws Exception {
        RecordList result = new RecordList();
        // The result object already exists, but on a mismatch this throws XmlException with
        // names[3] and returns nothing.
        if (!input.getLocalName().equals(names[0])) {
            throw new XmlException(names[3]);
        }
        ArrayList<Pair> items = new ArrayList<Pair>();
        NodeList nodes = input.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getLocalName() == null) {
                continue;
            }
            if (node.getLocalName().equals(names[1])) {
                // Receives the child node itself, and any exception from Pair.parse propagates, so
                // no partial list is ever stored.
                Pair item = Pair.parse(node);
                items.add(item);
            }
        }
        result.setRecords(items);
        return result;
    }

    /*
     * Decodes a blob of length-prefixed segments into out, starting at index;
     * each character is XOR-ed with the key and a position-dependent mask.
     * Returns the next free index.
     */
    private static int decode(String blob, int length, int key, String[] out, int index) {
        int pos = 0;
        while (true) {
            // Each segment is the range [pos, pos + length), and substring throws if that range
            // runs past the end of the blob.
            char[] chars = blob.substring(pos, pos + length).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 84;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 14;
                        break;
                    case 3:
                        mask = 89;
                        break;
                    case 4:
                        mask = 50;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                // Uses its own seven masks, chosen by position: for example, j = 9 gives j % 7 =
                // 2, so mask 14 is XOR-ed with the key.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            out[index++] = new String(chars).intern();
            pos += length;
            if (pos >= blob.length()) {
                // The returned index tells the caller where the next decode call may start
                // writing.
                return index;
            }
            length = blob.charAt(pos);
            pos++;
        }
    }
}
