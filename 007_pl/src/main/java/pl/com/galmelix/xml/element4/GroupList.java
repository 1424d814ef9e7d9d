package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class GroupList extends ElementList<Group> {

    public byte[] serialize(String prefix, String indent, String encoding) {
        XmlWriter xw = new XmlWriter(indent, encoding);
        xw.writePrefixed(prefix + tagNames[3], valid);
        String flag = Util.getFlag();
        for (int i = 0; i < items.size(); i++) {
            Group g = items.get(i);
            xw.writeRawBytes(g.serialize(prefix, indent + "", encoding));
            if (flag != null) {
                // with the flag set only the first element is written and the list is left open
                return (xw.getOutput());
            }
        }
        xw.writeOpenTag(prefix + tagNames[2]);
        return (xw.getOutput());
    }

    public static GroupList parse(Node node, int level) throws XmlException {
        GroupList list = new GroupList();
        list.setNode(node);
        list.setIndex(level);
        String flag = Util.getFlag();
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (flag != null) {
                break;
            }
            String tag = nodes.item(i).getLocalName();
            if (tag != null && tag.equals(tagNames[0])) {
                Group sub = Group.parse(nodes.item(i), level);
                list.items.add(sub);
            }
        }
        if (nodes.getLength() == 0) {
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
        char chunkLength = '\u000b';
        int key = 124;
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
                        c = 7;
                        break;
                    }
                    case 1: {
                        c = 69;
                        break;
                    }
                    case 2: {
                        c = 52;
                        break;
                    }
                    case 3: {
                        c = 90;
                        break;
                    }
                    case 4: {
                        c = 79;
                        break;
                    }
                    case 5: {
                        c = 37;
                        break;
                    }
                    default:
                        c = 79;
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
            chunkLength = '\f';
            key = 88;
            pos = -1;
        }
        tagNames = s;
        tagName = GroupList.tagNames[2];
    }

    private static final String[] tagNames;

    public GroupList() {
        super(new Group());
    }
}
