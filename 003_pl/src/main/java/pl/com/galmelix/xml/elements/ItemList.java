/*
 * Holds a list of Item elements read from a DOM node, plus optional auth and extras elements, and
 * turns the items back into bytes through XmlWriter. fromNode scans the node's direct children and
 * parses each child whose local name equals strings[0] with Item.parse. It throws XmlException
 * when no child matches. buildRequest writes a prefix, then each item's own toXml bytes in list
 * order, then a final tag named by strings[2]. The static initializer fills strings and ROOT_NAME
 * when the class loads, so both are set before any method can run.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList extends XmlNodeHolder {
    /**
     * Assigned in the static initializer from strings[2], the same tag name buildRequest writes
     * last.
     */
    public static final String ROOT_NAME;
    
    /**
     * Keeps insertion order: fromNode adds items in document order, and buildRequest writes them
     * in that order.
     */
    private ArrayList<Item> items = new ArrayList<Item>();;
    
    private AttributeElement auth = null;
    
    private AttributeElement2 extras = null;

    public AttributeElement2 getExtras() {
        return this.extras;
    }
    
    public void setExtras(final AttributeElement2 extras) {
        this.extras = extras;
    }
    
    public AttributeElement getAuth() {
        return this.auth;
    }
    
    public void setAuth(final AttributeElement auth) {
        this.auth = auth;
    }
    
    /**
     * Returns the live list, so items a caller adds or removes here show up in later buildRequest
     * output.
     */
    public ArrayList<Item> getItems() {
        return this.items;
    }

    
    /**
     * The array is sized to the current count, so toArray fills it and returns it. Items added to
     * the list afterwards do not appear in an array already returned.
     */
    public Item[] getItemArray() {
        final Item[] array = new Item[this.items.size()];
        return this.items.toArray(array);
    }
    
    public void addItem(final Item item) {
        this.items.add(item);
    }
    
    public static ItemList fromNode(final Node node) throws XmlException {
        final ItemList list = new ItemList();
        list.setNode(node);
        final NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); ++i) {
            // Text, comment and other non-element children, and nodes built without namespace
            // support, give a null local name; skipping them keeps the equals call below from
            // failing.
            if (nl.item(i).getLocalName() == null) {
                continue;
            }
            // Only direct children are checked, and matching elements nested deeper are never
            // visited.
            if (nl.item(i).getLocalName().equals(ItemList.strings[0])) {
                final Item actItem = Item.parse(nl.item(i));
                list.items.add(actItem);
            }
        }
        // A node that has children but none named strings[0] is rejected here, before the
        // empty-children check below.
        if (list.items.size() == 0) {
            throw new XmlException(ItemList.strings[3]);
        }
        if (nl.getLength() == 0) {
            throw new XmlException(ItemList.strings[1]);
        }
        return list;
    }
    
    public byte[] buildRequest(final String lineSeparator, final String lineSeparator2) {
        final XmlWriter writer = new XmlWriter(lineSeparator, lineSeparator2);
        writer.writePrefixed(ItemList.strings[4], active);
        // With no items, the output is just the prefix followed by the final tag.
        if (this.getItems().size() <= 0) {
            writer.writeOpenTag(ItemList.strings[2]);
            return writer.getOutput();
        }
        final Item[] its = this.getItemArray();
        for (int it = 0; it < its.length; ++it) {
            // Each item serializes itself with the same two separators, and its bytes are appended
            // unchanged.
            writer.writeRawBytes(its[it].toXml(lineSeparator + "", lineSeparator2));
        }
        writer.writeOpenTag(ItemList.strings[2]);
        return writer.getOutput();
    }
    
    /**
     * Filled once by the static block below and read by index in fromNode and buildRequest.
     */
    private static final String[] strings;
    
    // Decodes the string table
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // Length of the next chunk to read from data; after each chunk, the character that follows
        // it gives the next length.
        char chunkLength = '\u0011';
        int pos = -1;
        nextChunk:
        while (true) {
            // Each character of a chunk is XORed with this key combined with a mask picked by its
            // position modulo 7.
            int key = 65;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int part = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 25;
                            break;
                        case 1:
                            mask = 45;
                            break;
                        case 2:
                            mask = 29;
                            break;
                        case 3:
                            mask = 117;
                            break;
                        case 4:
                            mask = 107;
                            break;
                        case 5:
                            mask = 12;
                            break;
                        default:
                            mask = 125;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < charCount);
                String value = new String(chars).intern();
                // part is -1 while the first data run is read; after that run ends, key becomes 94
                // and part becomes 0, and the part 0 branch stores strings and ROOT_NAME once data
                // is exhausted.
                switch (part) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        strings = decoded;
                        ROOT_NAME = strings[2];
                        break nextChunk;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue nextChunk;
                        }
                        data = "";
                        dataLength = ""
                                .length();
                        chunkLength = '1';
                        pos = -1;
                        break;
                }
                key = 94;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                part = 0;
            }
        }
    }
}
