/*
 * Builds an XmlCollection from a DOM node. The static block fills a three-entry string table
 * through unpack, and its third entry becomes the public tag. parse scans the node's direct
 * children and turns each element whose local name equals strings[0] into a RequestParser entry. A
 * node with no children makes parse throw XmlException with strings[1] as the message, while
 * children that exist but never match give an empty list.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

/**
 * Struktura XML collection.
 */
public class XmlCollection extends XmlElement {

    private static final String[] strings;
    public static final String tag;

    static {
        String[] decoded = new String[3];
        unpack("", '\u0014', 17, decoded, 0);
        strings = decoded;
        tag = strings[2];
    }

    /**
     * Rozpakowuje napisy zapisane jeden po drugim; długość każdego kolejnego
     * podaje znak przed nim, a znaki są maskowane XOR.
     */
    private static int unpack(String packed, char firstLength, int seed, String[] target, int index) {
        // Each char is XORed with seed ^ keys[j % 7], so the mask pattern repeats every seven
        // characters. After a segment, the next char gives the following segment's length, and the
        // returned value is the index just past the last stored string.
        int[] keys = {13, 21, 24, 7, 93, 57, 116};
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (seed ^ keys[j % 7]));
                j++;
            } while (j < chars.length);
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * The list starts empty, and parse appends to it directly rather than through setEntries.
     */
    private List<RequestParser> entries = new ArrayList<RequestParser>();

    public List<RequestParser> getEntries() {
        return entries;
    }

    public void setEntries(List<RequestParser> entries) {
        this.entries = entries;
    }

    public static XmlCollection parse(Node node) throws XmlException {
        XmlCollection result = new XmlCollection();
        int[] flags = AbstractMessage.getKeyTable();
        result.setNode(node);
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); ++i) {
            // The scan runs only while getKeyTable returned null; a non-null table ends it before
            // any child is read.
            if (flags != null) break;
            String localName = childNodes.item(i).getLocalName();
            // węzły bez nazwy lokalnej (np. tekstowe) są pomijane
            if (localName == null) continue;
            if (localName.equals(strings[0])) {
                result.entries.add(RequestParser.parseNode(childNodes.item(i)));
            }
        }

        // The raw child count includes text nodes, so a node holding only whitespace does not
        // throw.
        if (childNodes.getLength() == 0)
            throw new XmlException(strings[1]);

        return result;
    }
}
