package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model.Page;

public class GroupList extends NodeHolder {
    public static final String elementName;
    private ArrayList<Page> groups;
    private static final String[] labels;

    public GroupList() {
        this.groups = new ArrayList<Page>();
    }

    static {
        final String[] values = new String[4];
        final int count = unpack(values, 0, "", '\n', 102);
        unpack(values, count, "", '\u000b', 108);
        labels = values;
        elementName = GroupList.labels[1];
    }

    public ArrayList<Page> getGroups() {
        return this.groups;
    }

    public void setGroups(final ArrayList<Page> groups) {
        this.groups = groups;
    }

    public static GroupList parse(final Node eGroupList) throws Exception {
        final int[] flags = ParserState.getFlags();
        final GroupList xRes = new GroupList();
        final ArrayList<Page> gs = new ArrayList<Page>();
        try {
            if (flags != null && !eGroupList.getLocalName().equals(GroupList.labels[2])) {
                throw new XmlException(GroupList.labels[3]);
            }
        }
        catch (Exception ex) {
            throw passThrough(ex);
        }
        final NodeList eGroups = eGroupList.getChildNodes();
        int index = 0;
        while (index < eGroups.getLength()) {
            final Node n = eGroups.item(index);
            if (flags == null) {
                return xRes;
            }
            try {
                if (n.getLocalName() != null && n.getLocalName().equals(GroupList.labels[0])) {
                    gs.add(Page.parse(n));
                }
            }
            catch (Exception ex2) {
                throw passThrough(ex2);
            }
            ++index;
        }
        xRes.setGroups(gs);
        return xRes;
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
                char c2 = '\0';
                switch (i % 7) {
                    case 0: {
                        c2 = '\f';
                        break;
                    }
                    case 1: {
                        c2 = 'U';
                        break;
                    }
                    case 2: {
                        c2 = '\u0007';
                        break;
                    }
                    case 3: {
                        c2 = 'w';
                        break;
                    }
                    case 4: {
                        c2 = '_';
                        break;
                    }
                    case 5: {
                        c2 = 'n';
                        break;
                    }
                    default: {
                        c2 = 'R';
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
