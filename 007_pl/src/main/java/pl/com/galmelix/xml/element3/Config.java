package pl.com.galmelix.xml.element3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Config extends XmlNodeBase {

    public static final String ROOT_TAG;

    private Info info;
    private SettingMap settings;
    private PropertyMap2 layout;
    private ColorMap colors;
    private ArrayList<SectionElement> items = new ArrayList<>();
    private static final String[] lookup;

    // Decodes the packed tag names: two packed parts, each a run of length-prefixed entries.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u000e';
        int offset = -1;
        int key = 81;
        boolean lastPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    case 4:
                        mask = 36;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 62;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += partLength;
            if (offset < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\u0017';
            offset = -1;
            key = 58;
            lastPart = true;
        }
        lookup = decoded;
        ROOT_TAG = lookup[3];
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public SettingMap getSettings() {
        return settings;
    }

    public void setSettings(SettingMap settings) {
        this.settings = settings;
    }

    public PropertyMap2 getLayout() {
        return layout;
    }

    public void setLayout(PropertyMap2 layout) {
        this.layout = layout;
    }

    public ColorMap getColors() {
        return colors;
    }

    public void setColors(ColorMap colors) {
        this.colors = colors;
    }

    public ArrayList<SectionElement> getItems() {
        return items;
    }

    public void setItems(ArrayList<SectionElement> items) {
        this.items = items;
    }

    public static Config parse(final Node node) throws Exception {
        final String[] names = ColorEntry.getNames();
        final Config config = new Config();
        final ArrayList<SectionElement> items = new ArrayList<SectionElement>();
        if (names != null && !node.getLocalName().equals(Config.lookup[0])) {
            throw new XmlException(Config.lookup[2]);
        }
        final NodeList childNodes = node.getChildNodes();
        for (int n = 0; n < childNodes.getLength(); n++) {
            if (names == null) {
                return config;
            }
            String localName = childNodes.item(n).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(Config.lookup[4])) {
                config.setSettings(SettingMap.parse(childNodes.item(n)));
            } else if (childNodes.item(n).getLocalName().equals(Config.lookup[6])) {
                config.setLayout(PropertyMap2.parse(childNodes.item(n)));
            } else if (childNodes.item(n).getLocalName().equals(Config.lookup[1])) {
                config.setInfo(Info.parse(childNodes.item(n)));
            } else if (childNodes.item(n).getLocalName().equals(Config.lookup[8])) {
                config.setColors(ColorMap.parse(childNodes.item(n)));
            } else if (childNodes.item(n).getLocalName().equals(Config.lookup[7])) {
                final Node item = childNodes.item(n);
                final NodeList childNodes2 = item.getChildNodes();
                for (int j = 0; j < childNodes2.getLength(); j++) {
                    String childName = childNodes2.item(j).getLocalName();
                    if (childName != null && childName.equals(Config.lookup[5])) {
                        items.add(SectionElement.parse(childNodes2.item(j)));
                    }
                }
                config.setItems(items);
            }
        }
        return config;
    }
}
