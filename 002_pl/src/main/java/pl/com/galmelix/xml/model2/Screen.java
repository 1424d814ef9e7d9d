package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

public class Screen extends XmlElement {
    /**
     * Index 0 is the entry-container tag, 1 the expected element name, 2 NAME_TAG, 3 ATTR_TAG, 4
     * the detail tag, 5 the XmlException message and 6 the entry tag.
     */
    private static final String[] lookups;
    public static final String ATTR_TAG;
    public static final String NAME_TAG;

    /**
     * Stays null unless a detail child is present.
     */
    private StringList detail = null;
    /**
     * Stays an empty map unless an entry-container child is present.
     */
    private HashMap<String, BookEntry> elements = new HashMap<>();

    public HashMap<String, BookEntry> getElements() {
        return elements;
    }

    public void setElements(HashMap<String, BookEntry> elements) {
        this.elements = elements;
    }

    public StringList getDetail() {
        return detail;
    }

    public void setDetail(StringList detail) {
        this.detail = detail;
    }

    public static Screen parse(Node node) throws Exception {
        if (!node.getLocalName().equals(lookups[1])) {
            throw new XmlException(lookups[5]);
        }
        Screen sc = new Screen();
        // The node is stored before the children are read, so it is set even when no children
        // match.
        sc.setNode(node);

        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            // nodes without a local name (text, comments) are skipped
            if (nl.item(i).getLocalName() == null) {
                continue;
            }
            // A second container child would replace the first one's map entirely, not merge with
            // it.
            if (nl.item(i).getLocalName().equals(lookups[0])) {
                HashMap<String, BookEntry> map = new HashMap<>();
                NodeList bookEntriesNodes = nl.item(i).getChildNodes();
                for (int j = 0; j < bookEntriesNodes.getLength(); j++) {
                    Node beNode = bookEntriesNodes.item(j);
                    // Only grandchildren tagged lookups[6] become entries. Text and other elements
                    // inside the container are ignored.
                    if (beNode.getLocalName() != null && beNode.getLocalName().equals(lookups[6])) {
                        BookEntry be = BookEntry.fromNode(beNode);
                        // Entries that share a keyword keep only the last one.
                        map.put(be.getKeyword(), be);
                    }
                }
                sc.setElements(map);
            }
            // This is a separate if rather than an else, but a child can match at most one tag
            // unless the two tags are equal. A repeated detail child overwrites the earlier one.
            if (nl.item(i).getLocalName().equals(lookups[4])) {
                sc.setDetail(StringList.parse(nl.item(i)));
            }
        }


        return sc;
    }

    static {
        // decodes the tag names from two encoded sources, chunk by chunk
        String[] reconstituees = new String[7];
        int[] mask = {113, 12, 122, 22, 21, 54, 46};
        int cursor = 0;
        String raw = "";
        int length = "".length();
        int dataLen = 15;
        int key = 4;
        boolean secondSource = false;
        int i = -1;

        while (true) {
            i++;
            // Chunks follow one another in the form chunk, length character, chunk. For example,
            // with i at -1 and a first length of 15, the chunk spans 0 to 15, and the next length
            // is read at index 15.
            char[] restand = raw.substring(i, i + dataLen).toCharArray();

            int decoded = 0;
            do {
                restand[decoded] = (char) (restand[decoded] ^ (key ^ mask[decoded % 7]));
                decoded++;
            } while (decoded < restand.length);

            // Interning makes the decoded names the same String instances as equal literals
            // elsewhere.
            reconstituees[cursor++] = (new String(restand)).intern();

            i = i + dataLen;
            if (i < length) {
                dataLen = raw.charAt(i);
                continue;
            }
            if (secondSource) {
                break;
            }
            raw = "";
            length = "".length();
            // The second source starts with its own first length of 50 and key 113. The loop ends
            // after that source's last chunk.
            dataLen = 50;
            key = 113;
            i = -1;
            secondSource = true;
        }

        lookups = reconstituees;

        ATTR_TAG = lookups[3];
        NAME_TAG = lookups[2];
    }
}
