package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;

public class PropertyMap extends NodeHolder
{
    public static final String elementName;

    static {
        final String[] values = new String[4];
        final int count = unpack(values, 0, "", '\u0017', 65);
        unpack(values, count, "", '4', 48);
        labels = values;
        elementName = PropertyMap.labels[0];
    }
    private HashMap<String, String> entries;

    public PropertyMap() {
        this.entries = new HashMap<String, String>();
    }
    private static final String[] labels;

    public HashMap<String, String> getEntries() {
        return this.entries;
    }

    public void setEntries(final HashMap<String, String> entries) {
        this.entries = entries;
    }

    public static PropertyMap parse(final Node eMap) throws Exception {
        final int[] flags = StaticCheck.getFlags();
        if (!eMap.getLocalName().equals(PropertyMap.labels[3])) {
            throw new XmlException(PropertyMap.labels[2]);
        }
        final PropertyMap xRes = new PropertyMap();
        final HashMap<String, String> entries = new HashMap<String, String>();
        final NodeList children = eMap.getChildNodes();
        for (int index = 0; index < children.getLength(); ++index) {
            if (flags == null) {
                return xRes;
            }
            try {
                if (children.item(index).getLocalName() == null
                        || !children.item(index).getLocalName().equals(PropertyMap.labels[1])) {
                    continue;
                }
            }
            catch (Exception ex) {
                throw passThrough(ex);
            }
            final StaticCheck o = StaticCheck.parse(children.item(index));
            entries.put(o.getKey(), o.getValue());
        }
        xRes.setEntries(entries);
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
                        c2 = '\u0004';
                        break;
                    }
                    case 1: {
                        c2 = '`';
                        break;
                    }
                    case 2: {
                        c2 = 'y';
                        break;
                    }
                    case 3: {
                        c2 = ',';
                        break;
                    }
                    case 4: {
                        c2 = '^';
                        break;
                    }
                    case 5: {
                        c2 = '\u0016';
                        break;
                    }
                    default: {
                        c2 = '5';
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
