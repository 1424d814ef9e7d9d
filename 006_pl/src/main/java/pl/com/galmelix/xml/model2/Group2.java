package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Group2 extends XmlNodeBase {
    private ArrayList<Item> items = new ArrayList<Item>();
    private static final String[] strings;
    public static final String label;

    public Group2() {
    }

    public ArrayList<Item> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public static Group2 parse(Node item) throws Exception {
        Group2 group = new Group2();
        XmlNodeBase[] arrays = XmlNodeBase.getRegistry();
        ArrayList<Item> entries = new ArrayList<>();
        if (arrays == null || item.getLocalName().equals(strings[2])) {
            NodeList nodes = item.getChildNodes();
            int i = 0;
            while (i < nodes.getLength()) {
                if (arrays == null) {
                    return group;
                }
                if (nodes.item(i).getLocalName() != null) {
                    if (nodes.item(i).getLocalName().equals(strings[1])) {
                        Item entry = Item.parse(nodes.item(i));
                        entries.add(entry);
                    }
                }
                ++i;
            }
            group.setItems(entries);
            return group;
        }
        throw new XmlException(strings[3]);
    }

    static {
        String[] values = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u000e';
        int position = -1;
        decoding:
        while (true) {
            int key = 69;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 55;
                            break;
                        case 1:
                            mask = 74;
                            break;
                        case 2:
                            mask = 13;
                            break;
                        case 3:
                            mask = 35;
                            break;
                        case 4:
                            mask = 122;
                            break;
                        case 5:
                            mask = 115;
                            break;
                        default:
                            mask = 90;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                switch (phase) {
                    case 0:
                        values[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break decoding;
                    default:
                        values[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue decoding;
                        }
                        encoded = "";
                        encodedLength = encoded.length();
                        chunkLength = '\u000e';
                        position = -1;
                        break;
                }
                key = 29;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                phase = 0;
            }
        }
        strings = values;
        label = Group2.strings[0];
    }
}
