package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList extends ElementList<Item2> {

    public byte[] serialize(String namespacePrefix, String namespaceUri, String encoding) {
        XmlWriter writer = new XmlWriter(namespaceUri, encoding);
        String flag = Util.getFlag();
        writer.writePrefixed(namespacePrefix + tagNames[3], attributes);
        for (int i = 0; i < elements.size(); i++) {
            writer.writeRawBytes(elements.get(i).serialize(namespacePrefix, namespaceUri + "", encoding));
            if (flag != null) {
                // with the flag set only the first element is written and the list is left open
                return writer.getOutput();
            }
        }
        writer.writeOpenTag(namespacePrefix + tagNames[2]);
        return writer.getOutput();
    }

    public static ItemList parse(Node node, int level) throws XmlException {
        String flag = Util.getFlag();
        ItemList list = new ItemList();
        list.readAttributes(node);
        list.setLevel(level);
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (flag != null) {
                break;
            }
            String tag = nodes.item(i).getLocalName();
            if((tag != null) && tag.equals(tagNames[0]))
            {
                {
                    Item2 sub = Item2.parse(nodes.item(i), level);
                    list.elements.add(sub);
                }
            }
        }
        if(nodes.getLength() == 0) {
            throw new XmlException(tagNames[1]);
        }
        return (list);
    }

    public static final String tagName;

    static {
        // two packed blocks of length-prefixed chunks, each masked with its own key
        String[] s = new String[4];
        int count = 0;
        String packed = "";
        int length = packed.length();
        char chunkLength = '\r';
        int key = 83;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int c;
                switch (i % 7) {
                    case 0: {
                        c = 104;
                        break;
                    }
                    case 1: {
                        c = 6;
                        break;
                    }
                    case 2: {
                        c = 23;
                        break;
                    }
                    case 3: {
                        c = 91;
                        break;
                    }
                    case 4: {
                        c = 107;
                        break;
                    }
                    case 5: {
                        c = 58;
                        break;
                    }
                    default:
                        c = 117;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ c));
                i++;
            } while (i < chars.length);
            s[count++] = new String(chars).intern();
            if ((pos += chunkLength) < length) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            length = packed.length();
            chunkLength = '\u000e';
            key = 14;
            pos = -1;
        }
        tagNames = s;
        tagName = ItemList.tagNames[2];
    }

    private static final String[] tagNames;

    public ItemList() {
        super(new Item2());
    }
}
