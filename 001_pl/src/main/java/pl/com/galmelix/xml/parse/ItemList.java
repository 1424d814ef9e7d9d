/*
 * Reads a DOM element into a list of strings. parse checks the element's local name, walks its
 * children, keeps the first-node value of each child whose local name matches one TAGS entry, and
 * stores the list through setItems. The static initializer fills TAGS once by XOR-decoding
 * character chunks, so parse and ITEM_TAG both depend on that initializer having finished.
 */
package pl.com.galmelix.xml.parse;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;

public class ItemList extends NodeBase {

    /**
     * Filled only by the static initializer. parse reads index 0 for the expected element name,
     * index 3 for the child name it keeps, and index 2 for the error message.
     */
    private static final String TAGS[];

    /**
     * Public copy of TAGS[1], set at the end of the static initializer.
     */
    public static final String ITEM_TAG;

    private ArrayList<String> items;

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public ItemList() {
        items = new ArrayList<String>();
    }

    /**
     * Throws XmlEngineException for any element whose local name differs from TAGS[0]. Otherwise
     * it returns a new ItemList whose items replace the empty list the constructor made.
     */
    public static ItemList parse(Node node) throws Exception {
        String[] flags = Util.getFlags();
        if (node.getLocalName().equals(ItemList.TAGS[0])) {
            ItemList itemList = new ItemList();
            ArrayList list = new ArrayList();
            NodeList childNodes = node.getChildNodes();
            int index = 0;
            // checkBounds switches the loop between a bounds test and handling one child. It
            // starts true, so an element with no children returns an empty list at once.
            boolean checkBounds = flags == null;
            while (true) {
                if (checkBounds) {
                    if (index < childNodes.getLength()) {
                        checkBounds = false;
                        // Re-enters the loop with checkBounds false so that the current child is
                        // handled.
                        continue;
                    }
                    itemList.setItems(list);
                    if (flags == null) {
                        return itemList;
                    }
                } else if (flags == null && childNodes.item(index).getLocalName() == null) {
                    // children without a local name are skipped
                    index++;
                    // Text, comment and other non-element children report a null local name. For
                    // example, with children text, matching element, text, indexes 0 and 2 are
                    // skipped, and the list returned when index reaches 3 holds one value.
                    checkBounds = true;
                    continue;
                }

                String localName = childNodes.item(index).getLocalName();
                if (flags != null) {
                    // With a non-null Util.getFlags result, each child's local name is collected
                    // instead of its text.
                    list.add(localName);
                } else if (localName.equals(ItemList.TAGS[3])) {
                    // Takes the value of the child's first node. An empty child has no first node,
                    // so item(0) returns null and this call throws.
                    list.add(childNodes.item(index).getChildNodes().item(0).getNodeValue());
                }
                index++;
                checkBounds = true;
            }
        }

        throw new XmlEngineException(ItemList.TAGS[2]);
    }

    static {
        // Decodes the string table
        String[] tags = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Gives the length of the first chunk. Each later chunk length is read from the character
        // just after the previous chunk, and the position++ at the top of the loop then steps over
        // it.
        int chunkLength = 17;
        int position = -1;
        int key = 64;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 93;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 123;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 84;
                        break;
                    case 5:
                        mask = 10;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                // Each character is XORed with key ^ mask, where the mask cycles through seven
                // values by index modulo 7. In the first pass at index 0 that factor is 64 ^ 93 =
                // 29.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // tags has room for four entries, so the two passes together must yield no more than
            // four chunks, or this store throws ArrayIndexOutOfBoundsException.
            tags[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Starts the second pass by resetting position and switching to a new starting length
            // and key. lastPart makes the loop stop once this pass is used up.
            data = "";
            dataLength = "".length();
            chunkLength = '.';
            position = -1;
            key = 49;
            lastPart = true;
        }

        TAGS = tags;
        // ITEM_TAG can only be assigned here, after TAGS is complete.
        ITEM_TAG = ItemList.TAGS[1];
    }
}
