/*
 * Builds an index from a DOM element. fromNode checks the element's local name and parses each
 * matching child through ElementParser.fromNode into the ordered entries list. It then groups the
 * parsed values by key into multiValues, and both collections live on the returned instance. The
 * constants that fromNode compares against and reports in its error are built once in the static
 * block, before any call can run.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class EntryIndex extends XmlNodeHolder {
    public static final String ENTRY_NAME;
    private static final String[] STRINGS;

    /**
     * Parsed children in document order; this stays the initial empty list if fromNode never
     * reaches setEntries.
     */
    private ArrayList<ElementParser> entries = new ArrayList<>();
    /**
     * Maps each key to all its values in order of appearance, so a repeated key keeps every value
     * rather than only the last.
     */
    private HashMap<String, LinkedList<String>> multiValues = new HashMap<>();

    public ArrayList<ElementParser> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<ElementParser> entries) {
        this.entries = entries;
    }

    public HashMap<String, LinkedList<String>> getMultiValues() {
        return multiValues;
    }

    public void setMultiValues(HashMap<String, LinkedList<String>> multiValues) {
        this.multiValues = multiValues;
    }

    // Decodes the string constants used by this class.
    static {
        // Each pass takes a chunk and XORs every char with key ^ mask, where mask cycles through
        // seven values by the char's index modulo 7, then interns the result. The char right after
        // a chunk gives the next chunk's length. When the first block runs out, a second block
        // with its own starting length and key is handled the same way, and the loop ends after
        // it.
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 3;
        int pos = -1;
        int key = 39;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 92;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 122;
                        break;
                    case 5:
                        mask = 7;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 20;
            pos = -1;
            key = 13;
            secondPart = true;
        }
        STRINGS = decoded;
        ENTRY_NAME = STRINGS[2];
    }

    /**
     * The node needs a non-null local name because equals is called on it directly; any other name
     * throws XmlException with the fourth constant as message.
     */
    public static EntryIndex fromNode(Node node) throws Exception {
        XmlNodeHolder[] holders;
        holders = ElementParser.loadHolders();
        if (node.getLocalName().equals(STRINGS[1])) {
            EntryIndex entryIndex = new EntryIndex();
            HashMap<String, LinkedList<String>> mvl = new HashMap<>();
            ArrayList<ElementParser> keyValList = new ArrayList<>();
            NodeList children = node.getChildNodes();
            boolean stopped = false;
            for (int x = 0; x < children.getLength(); x++) {
                Node child = children.item(x);
                if (holders != null) {
                    stopped = true;
                    break;
                }
                // Text and comment children have a null local name, so the null check skips them
                // before equals runs.
                if (child.getLocalName() != null && child.getLocalName().equals(STRINGS[0])) {
                    keyValList.add(ElementParser.fromNode(child));
                }
            }
            if (!stopped) {
                entryIndex.setEntries(keyValList);
            }
            // Groups values by key: entries (a,1), (b,2), (a,3) end as a -> [1, 3] and b -> [2].
            for (int x = 0; x < keyValList.size(); x++) {
                ElementParser element = keyValList.get(x);
                String key = element.getKey();
                if (holders != null) {
                    return entryIndex;
                }
                LinkedList<String> row;
                if (mvl.containsKey(key)) {
                    row = mvl.get(key);
                } else {
                    row = new LinkedList<>();
                }
                row.add(element.getValue());
                // For an existing key this re-stores the same list; for a new key it is what adds
                // the fresh list to the map.
                mvl.put(key, row);
                if (holders != null) {
                    break;
                }
            }
            entryIndex.setMultiValues(mvl);
            return entryIndex;
        }
        throw new XmlException(STRINGS[3]);
    }
}
