/*
 * Turns one DOM element into a StringListElement2 holding a list of strings. fromNode accepts the
 * node only if its local name equals lookupNames[2]; for each direct child named lookupNames[1] it
 * adds the value from TextValue.parse, and any other name raises an XmlException with message
 * lookupNames[3]. The static initializer fills lookupNames at class initialization and sets
 * tagName from entry 0.
 */
package pl.com.galmelix.xml.elements3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class StringListElement2 extends XmlNodeBase {
    public static final String tagName;

    /**
     * Stays null until fromNode or setItems assigns a list, so callers of getItems on a bare
     * instance get null, not an empty list.
     */
    private ArrayList<String> items;

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public static StringListElement2 fromNode(Node node) throws Exception {
        

        if (node.getLocalName().equals(lookupNames[2])) {
            StringListElement2 element = new StringListElement2();

            ArrayList<String> items = new ArrayList<String>();

            NodeList nl = node.getChildNodes();

            // Children whose local name is null, such as text nodes, are skipped, and all other
            // non-matching names are ignored; the matching values keep document order.
            for (int i = 0; i < nl.getLength(); i++) {
                Node subNode = nl.item(i);

                String localName = subNode.getLocalName();
                if ((localName != null) && localName.equals(lookupNames[1]))
                    items.add(TextValue.parse(subNode).getValue());
            }

            element.setItems(items);

            return element;
        } else
            throw new XmlException(lookupNames[3]);

    }

    private static final String[] lookupNames;

    // Decodes the XOR-masked element names; each segment is followed by the length of the next one.
    static {
        final String[] names = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char segmentLength = '\u0018';
        int j = -1;
        int encodedKey = 58;
        boolean lastPart = false;
        while (true) {
            j++;
            // Both encoded strings start with a segment length of 24; the first uses key 58 and
            // the second key 72.
            String tag = encoded.substring(j, j + segmentLength);
            char[] chars = tag.toCharArray();
            int dcnt = 0;
            do {
                int mask;
                switch (dcnt % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 20;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    case 4:
                        mask = 120;
                        break;
                    case 5:
                        mask = 72;
                        break;
                    default:
                        mask = 66;
                        break;
                }
                // Example: with key 58 at position 3, mask 74 is chosen, so the char is XORed with
                // 58 ^ 74 = 112.
                chars[dcnt] = (char) (chars[dcnt] ^ (encodedKey ^ mask));
                dcnt++;
            } while (dcnt < chars.length);

            names[count++] = new String(chars).intern();
            if ((j += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(j);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            segmentLength = '\u0018';
            j = -1;
            encodedKey = 72;
            lastPart = true;
        }
        lookupNames = names;
        // This runs only after both strings are decoded, so entry 0 is filled when tagName is
        // read.
        tagName = lookupNames[0];
    }
}
