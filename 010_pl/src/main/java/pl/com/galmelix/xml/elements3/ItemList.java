package pl.com.galmelix.xml.elements3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class ItemList extends XmlNodeBase
{
    public static final String elementName;
    private ArrayList<Item2> items;
    
    static {
        // Names are stored as two encoded blocks of length-prefixed segments, each segment XOR-masked
        final String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = '\n';
        int key = 19;
        boolean lastBlock = false;
        int position = -1;
        while (true) {
            ++position;
            final char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 63;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            } while (++index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = '\u000b';
            position = -1;
            key = 124;
            lastBlock = true;
        }
        names = decoded;
        elementName = ItemList.names[1];
    }
    private static final String[] names;
    
    public ItemList() {
        this.items = new ArrayList<Item2>();
    }
    
    public ArrayList<Item2> getItems() {
        return this.items;
    }
    
    public void setItems(final ArrayList<Item2> items) {
        this.items = items;
    }
    
    public static ItemList parseItems(final Node properties) throws Exception {
        final int[] flags = Attribute2.getFlags();
        final ItemList itemList = new ItemList();
        final ArrayList<Item2> itemsList = new ArrayList<Item2>();
        if (flags == null && !properties.getLocalName().equals(ItemList.names[2])) {
            throw new XmlException(ItemList.names[3]);
        }
        final NodeList parsedProperties = properties.getChildNodes();
        for (int i = 0; i < parsedProperties.getLength(); ++i) {
            final Node property = parsedProperties.item(i);
            if (flags != null) {
                return itemList;
            }
            if (property.getLocalName() != null && property.getLocalName().equals(ItemList.names[0])) {
                final Item2 item = Item2.parse(property);
                itemsList.add(item);
            }
        }
        itemList.setItems(itemsList);
        return itemList;
    }
}
