package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class GroupList extends AbstractXmlNode {
    public static final String TAG_LIST;
    private ArrayList<GroupItem> items;
    private static final String[] names;

    public GroupList() {
        this.items = new ArrayList();
    }

    public ArrayList<GroupItem> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<GroupItem> items) {
        this.items = items;
    }

    public static GroupList parseGroupList(Node node) throws Exception {
        boolean enabled = Flags.isEnabled();
        GroupList result = new GroupList();
        ArrayList list = new ArrayList();

        try {
            // The element name is only checked with the flag set.
            if (enabled && !node.getLocalName().equals(names[1])) {
                throw new XmlException(names[3]);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }

        NodeList childNodes = node.getChildNodes();

        for (int i = 0; i < childNodes.getLength(); ++i) {
            Node child = childNodes.item(i);

            try {
                // With the flag cleared the element is returned without its items.
                if (!enabled) {
                    return result;
                }

                if (child.getLocalName() != null && child.getLocalName().equals(names[2])) {
                    list.add(GroupItem.parse(child));
                }
            } catch (Exception e) {
                throw wrapException(e);
            }
        }

        result.setItems(list);
        return result;
    }

    private static Exception wrapException(Exception e) {
        return e;
    }

    // Decodes the string table.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000e';
        int pos = -1;

        outer:
        while (true) {
            int key = 35;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;

            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 47;
                            break;
                        case 1:
                            mask = 31;
                            break;
                        case 2:
                            mask = 29;
                            break;
                        case 3:
                            mask = 108;
                            break;
                        case 4:
                            mask = 14;
                            break;
                        case 5:
                            mask = 41;
                            break;
                        default:
                            mask = 73;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);

                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        names = decoded;
                        TAG_LIST = names[0];
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0016';
                        pos = -1;
                        break;
                }

                key = 43;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }
}
