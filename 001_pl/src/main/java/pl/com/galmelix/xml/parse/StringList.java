/*
 * Converts between a DOM element holding repeated child elements and an in-memory list of strings.
 * parse checks the element name and collects the text of each matching child. toBytes writes the
 * list back through XmlWriter, placing each string between its own item tags. Tag names come from
 * TAGS, decoded once by the static initializer, and Record.parse and Record.toBytes call these two
 * methods for a record's string list.
 */
package pl.com.galmelix.xml.parse;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class StringList extends NodeBase {

    /**
     * parse uses indexes 0, 1 and 4, and toBytes uses 2 and 3 directly and 5 through ITEM_TAG.
     */
    private static final String TAGS[];

    public static final String ITEM_TAG;

    /**
     * Never null, because the constructor creates an empty list and setItems ignores null. toBytes
     * relies on this when it calls iterator().
     */
    private ArrayList<String> items;

    public ArrayList<String> getItems() {
        return items;
    }

    /**
     * A null argument leaves the current list in place.
     */
    public void setItems(ArrayList<String> items) {
        if(items != null) {
            this.items = items;
        }
    }

    public StringList() {
        items = new ArrayList<String>();
    }

    /**
     * Throws XmlEngineException with TAGS[4] when the local name is not TAGS[0]. Otherwise it
     * returns a new StringList holding, in document order, the first-node value of each child
     * named TAGS[1].
     */
    public static StringList parse(Node node) throws Exception {
        String[] flags = Util.getFlags();
        if (node.getLocalName().equals(StringList.TAGS[0])) {
            StringList stringList = new StringList();
            ArrayList list = new ArrayList();
            NodeList childNodes = node.getChildNodes();
            int index = 0;
            // Starts in the bounds-test state, so an element without children gives an empty list.
            boolean checkBounds = flags == null;
            while (true) {
                if (checkBounds) {
                    if (index < childNodes.getLength()) {
                        checkBounds = false;
                        continue;
                    }
                    stringList.setItems(list);
                    if (flags == null) {
                        return stringList;
                    }
                } else if (flags == null && childNodes.item(index).getLocalName() == null) {
                    // children without a local name are skipped
                    index++;
                    // Text and comment nodes have null local names and are passed over.
                    checkBounds = true;
                    continue;
                }

                String localName = childNodes.item(index).getLocalName();
                if (flags != null) {
                    list.add(localName);
                } else if (localName.equals(StringList.TAGS[1])) {
                    // An empty child element has no first node, so item(0) returns null and
                    // reading its value throws.
                    list.add(childNodes.item(index).getChildNodes().item(0).getNodeValue());
                }
                index++;
                checkBounds = true;
            }
        }

        throw new XmlEngineException(StringList.TAGS[4]);
    }

    /**
     * Writes ITEM_TAG, then TAGS[3], the escaped text and TAGS[2] for each item, and finally
     * ITEM_TAG again. For items "a" and "b" that gives one header, two wrapped values and one
     * trailer, returned as the writer's bytes.
     */
    public byte[] toBytes(String prefix, String namespace) {
        XmlWriter writer = new XmlWriter(prefix, namespace);
        String[] flags = Util.getFlags();
        writer.writePrefixed(StringList.ITEM_TAG, valid);
        Iterator<String> iterator = this.items.iterator();
        // checkNext true means the loop asks the iterator for more items. False means it takes and
        // writes the next item.
        boolean checkNext = flags == null;
        while (true) {
            Object value;
            if (checkNext) {
                if (iterator.hasNext()) {
                    checkNext = false;
                    continue;
                }
                // Reached only once the iterator is exhausted, so this closing write follows all
                // the items.
                writer.writeOpenTag(StringList.ITEM_TAG);
                value = writer.getOutput();
                if (flags == null) {
                    return (byte[]) value;
                }
            } else {
                value = iterator.next();
            }

            String item = (String) value;
            writer.writePrefixed(StringList.TAGS[3], valid);
            // Only the item text passes through writeEscaped; the surrounding tags are written as
            // given.
            writer.writeEscaped(item);
            writer.writeOpenTag(StringList.TAGS[2]);
            checkNext = true;
        }
    }

    static {
        // Decodes the string table
        String[] tags = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Gives the first chunk length. Each later length is read from the data character just
        // after the previous chunk.
        int chunkLength = '\u001c';
        int position = -1;
        int key = 109;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 11;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                // Each character is XORed with key ^ mask, where the mask is chosen by index
                // modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Six slots, so the two passes together can yield at most six strings.
            tags[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Switches to the second data pass with a new starting length and key, and the loop
            // exits after it.
            data = "";
            dataLength = "".length();
            chunkLength = '9';
            position = -1;
            key = 60;
            lastPart = true;
        }

        TAGS = tags;
        // Assigned after the table is complete, from its last slot.
        ITEM_TAG = StringList.TAGS[5];
    }
}
