/*
 * Turns one DOM element into an EntryListElement holding a list of GroupItem values. fromNode
 * accepts the node only if its local name equals lookupNames[1]; it then parses each direct child
 * named lookupNames[0] with GroupItem.parse, and any other name raises an XmlException whose
 * message is lookupNames[2]. The static initializer fills lookupNames and then sets tagName from
 * entry 3, and it runs when the class is initialized, before any of these names are read.
 */
package pl.com.galmelix.xml.elements3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model.GroupItem;

public class EntryListElement extends XmlNodeBase {
    public static final String tagName;

    /**
     * Starts as an empty list, so getEntries on an instance built without fromNode returns an
     * empty list rather than null; setEntries swaps in the caller's list reference as given.
     */
    private ArrayList<GroupItem> entries = new ArrayList<GroupItem>();

    public ArrayList<GroupItem> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<GroupItem> entries) {
        this.entries = entries;
    }

    public static EntryListElement fromNode(Node node) throws Exception {
        EntryListElement result = new EntryListElement();

        Node entries = node;

        if (entries.getLocalName().equals(lookupNames[1])) {
            ArrayList<GroupItem> documents = new ArrayList<GroupItem>();

            // Only direct children are scanned; non-element children such as text have a null
            // local name and are skipped by the null check, and the entries keep document order.
            NodeList nl = entries.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node subNode = nl.item(i);
                String localName = subNode.getLocalName();

                if ((localName != null) && localName.equals(lookupNames[0])) {
                    documents
                            .add(GroupItem.parse(subNode));
                }

            }

            // If no child matches, the result still gets a fresh empty list.
            result.setEntries(documents);
            return result;
        } else
            throw new XmlException(lookupNames[2]);

    }

    private static final String[] lookupNames;

    // Decodes the XOR-masked element names; each segment is followed by the length of the next one.
    static {
        final String[] names = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char segmentLength = '\u0016';
        int j = -1;
        int encodedKey = 52;
        boolean lastPart = false;
        while (true) {
            j++;
            // Each pass reads segmentLength chars after index j, and the char right after a
            // segment gives the length of the next one; after the first string runs out, the loop
            // restarts once on the second string with its own key and length.
            String tag = encoded.substring(j, j + segmentLength);
            char[] chars = tag.toCharArray();
            int dcnt = 0;
            do {
                int mask;
                switch (dcnt % 7) {
                    case 0:
                        mask = 68;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 99;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 109;
                        break;
                    default:
                        mask = 27;
                        break;
                }
                // Example: with key 52 at position 8, 8 % 7 = 1 picks mask 88, so the char is
                // XORed with 52 ^ 88 = 108.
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
            segmentLength = '+';
            j = -1;
            encodedKey = 64;
            lastPart = true;
        }
        lookupNames = names;
        tagName = lookupNames[3];
    }
}
