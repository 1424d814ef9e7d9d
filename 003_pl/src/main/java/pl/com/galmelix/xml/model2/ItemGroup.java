/*
 * Holds an ordered list of ItemRecord values read from a DOM element and writes them back out as
 * XML bytes. fromNode turns each child whose local name matches the fourth constant into an
 * ItemRecord and stores the list. serialize writes a prefixed element, then each record's own
 * bytes, then a final tag, all through one XmlWriter. The static block builds the constants before
 * either method runs.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class ItemGroup extends XmlNodeHolder {
    /**
     * Has no initializer, so it stays null until setItems or fromNode assigns it, and serialize
     * needs it assigned.
     */
    private ArrayList<ItemRecord> items;
    public static final String TAG_NAME;
    private static final String[] STRINGS;

    // Decodes the string constants used by this class.
    static {
        // Uses the same chunked XOR loop as the other model classes, with its own seven masks,
        // starting lengths and keys, and yields four constants.
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 28;
        int pos = -1;
        int key = 93;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 9;
                        break;
                    case 1:
                        mask = 69;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 19;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 67;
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
            chunkLength = 10;
            pos = -1;
            key = 32;
            secondPart = true;
        }
        STRINGS = decoded;
        TAG_NAME = STRINGS[2];
    }

    public ArrayList<ItemRecord> getItems() {
        return items;
    }

    public void setItems(ArrayList<ItemRecord> items) {
        this.items = items;
    }

    /**
     * The element's own name is not compared here; only a null local name leads to XmlException
     * with the first constant.
     */
    public static ItemGroup fromNode(Node node) throws Exception {
        XmlNodeHolder[] holders;
        holders = ElementParser.loadHolders();
        if (node.getLocalName() != null) {
            int i=0;
            NodeList list=node.getChildNodes();
            ItemGroup obj=new ItemGroup();
            ArrayList<ItemRecord> items=new ArrayList<>();
            while (i < list.getLength()) {
                if (holders != null) {
                    return obj;
                }
                // The null check keeps text nodes, whose local name is null, from reaching equals.
                if (list.item(i).getLocalName() != null) {
                    Node item = list.item(i);
                    if (item.getLocalName().equals(STRINGS[3])) {
                        items.add(ItemRecord.fromNode(list.item(i)));

                    }
                }
                i++;
                if (holders != null) {
                    break;
                }
            }
            obj.setItems(items);
            return obj;
        }
        throw new XmlException(STRINGS[0]);
    }

    /**
     * The output order is the prefixed element for the second constant carrying the inherited
     * active value, then every item's bytes in list order, then the third constant via
     * writeOpenTag. prefix and namespace are passed unchanged to each record.
     */
    public byte[] serialize(String prefix, String namespace) {
        XmlWriter xmlWriter = new XmlWriter(prefix, namespace);
        xmlWriter.writePrefixed(STRINGS[1], active);
        XmlNodeHolder[] holders;
        holders = ElementParser.loadHolders();
        Iterator<ItemRecord> it = items.iterator();
        while (it.hasNext()) {
            // Each record serializes itself, and its bytes are appended as they are.
            xmlWriter.writeRawBytes(it.next().serialize(prefix, namespace));
            if (holders != null) {
                return xmlWriter.getOutput();
            }
        }
        xmlWriter.writeOpenTag(STRINGS[2]);
        return xmlWriter.getOutput();
    }

}
