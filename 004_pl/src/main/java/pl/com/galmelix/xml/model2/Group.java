package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.g.ItemList2;

public class Group extends NodeHolder {
    public static final String elementName;
    private Config title;
    private ItemList2 content;
    private static final String[] labels;

    static {
        final String[] values = new String[5];
        final int count = unpack(values, 0, "", '\u000e', 104);
        unpack(values, count, "", '\u0012', 15);
        labels = values;
        elementName = Group.labels[1];
    }

    public static Group parse(final Node eGroup) throws Exception {
        final int[] flags = ParserState.getFlags();
        final Group xRes = new Group();
        try {
            if (flags != null && !eGroup.getLocalName().equals(Group.labels[2])) {
                throw new XmlException(Group.labels[4]);
            }
        } catch (Exception ex) {
            throw passThrough(ex);
        }
        final NodeList children = eGroup.getChildNodes();
        int index = 0;
        while (index < children.getLength()) {
            final Node child = children.item(index);
            try {
                final String localName = child.getLocalName();
                if (flags == null) {
                    if (localName.equals(Group.labels[3])) {
                        xRes.setContent(ItemList2.parse(child));
                    }
                } else if (localName != null) {
                    if (localName.equals(Group.labels[3])) {
                        final Config title = Config.parse(child);
                        xRes.setTitle(title);
                    } else if (child.getLocalName().equals(Group.labels[0])) {
                        xRes.setContent(ItemList2.parse(child));
                    }
                }
            } catch (Exception ex2) {
                throw passThrough(ex2);
            }
            ++index;
            if (flags == null) {
                break;
            }
        }
        return xRes;
    }

    public Config getTitle() {
        return this.title;
    }

    public void setTitle(final Config title) {
        this.title = title;
    }

    public ItemList2 getContent() {
        return this.content;
    }

    public void setContent(final ItemList2 content) {
        this.content = content;
    }

    private static Exception passThrough(final Exception ex) {
        return ex;
    }

    /** Reads the length-prefixed segments of packed, XOR-decodes each one and stores it in values; returns the new count. */
    private static int unpack(final String[] values, int count, final String packed, char c, final int mask) {
        final int length = packed.length();
        int pos = 0;
        while (true) {
            final char[] charArray = packed.substring(pos, pos + c).toCharArray();
            int i = 0;
            do {
                int c2;
                switch (i % 7) {
                    case 0: {
                        c2 = 11;
                        break;
                    }
                    case 1: {
                        c2 = 12;
                        break;
                    }
                    case 2: {
                        c2 = 87;
                        break;
                    }
                    case 3: {
                        c2 = 42;
                        break;
                    }
                    case 4: {
                        c2 = 115;
                        break;
                    }
                    case 5: {
                        c2 = 21;
                        break;
                    }
                    default: {
                        c2 = 58;
                        break;
                    }
                }
                charArray[i] = (char)(charArray[i] ^ (mask ^ c2));
                ++i;
            } while (i < charArray.length);
            values[count++] = new String(charArray).intern();
            if ((pos += c) >= length) {
                return count;
            }
            c = packed.charAt(pos);
            ++pos;
        }
    }
}
