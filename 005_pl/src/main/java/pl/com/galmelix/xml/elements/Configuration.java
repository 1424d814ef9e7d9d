package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Configuration
extends XmlNodeBase {
    public static final String ID;
    private pl.com.galmelix.xml.model.Section3 info;
    private OptionMap options;
    private Section section;
    private SettingMap settings;
    private ArrayList<Item> items = new ArrayList();
    private static final String[] strings;

    public pl.com.galmelix.xml.model.Section3 getInfo() {
        return this.info;
    }

    public void setInfo(pl.com.galmelix.xml.model.Section3 entryList) {
        this.info = entryList;
    }

    public OptionMap getOptions() {
        return this.options;
    }

    public void setOptions(OptionMap optionMap) {
        this.options = optionMap;
    }

    public Section getSection() {
        return this.section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public SettingMap getSettings() {
        return this.settings;
    }

    public void setSettings(SettingMap settingMap) {
        this.settings = settingMap;
    }

    public ArrayList<Item> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<Item> arrayList) {
        this.items = arrayList;
    }

    public static Configuration parse(Node node) throws Exception {
        String[] flags = ElementParser.flags();
        Configuration configuration = new Configuration();
        ArrayList<Item> arrayList = new ArrayList<Item>();
        if (flags == null && !node.getLocalName().equals(strings[6])) {
            throw new XmlException(strings[8]);
        }
        NodeList nodeList = node.getChildNodes();
        int n = 0;
        while (n < nodeList.getLength()) {
            String localName = nodeList.item(n).getLocalName();
            child:
            while (true) {
                if (flags == null) {
                    if (localName == null) break;
                    localName = nodeList.item(n).getLocalName();
                }
                boolean matches = localName.equals(strings[7]);
                if (flags == null) {
                    if (matches) {
                        OptionMap optionMap = OptionMap.parse(nodeList.item(n));
                        configuration.setOptions(optionMap);
                        break;
                    }
                    if (nodeList.item(n).getLocalName().equals(strings[3])) {
                        Section section = Section.parse(nodeList.item(n));
                        configuration.setSection(section);
                        break;
                    }
                    if (nodeList.item(n).getLocalName().equals(strings[4])) {
                        pl.com.galmelix.xml.model.Section3 entryList = pl.com.galmelix.xml.model.Section3.fromNode(nodeList.item(n));
                        configuration.setInfo(entryList);
                        break;
                    }
                    if (nodeList.item(n).getLocalName().equals(strings[5])) {
                        SettingMap settingMap = SettingMap.parse(nodeList.item(n));
                        configuration.setSettings(settingMap);
                        break;
                    }
                    matches = nodeList.item(n).getLocalName().equals(strings[2]);
                }
                if (!matches) break;
                NodeList nodeList2 = nodeList.item(n).getChildNodes();
                int n2 = 0;
                while (n2 < nodeList2.getLength()) {
                    localName = nodeList2.item(n2).getLocalName();
                    if (flags != null) continue child;
                    if (localName != null && nodeList2.item(n2).getLocalName().equals(strings[1])) {
                        arrayList.add(Item.parse(nodeList2.item(n2)));
                    }
                    ++n2;
                }
                configuration.setItems(arrayList);
                break;
            }
            ++n;
            if (flags != null) return configuration;
        }
        return configuration;
    }

    // Decodes the class's string table.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u000e';
        int pos = -1;
        int seed = 126;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 18;
                        break;
                    case 1:
                        key = 47;
                        break;
                    case 2:
                        key = 5;
                        break;
                    case 3:
                        key = 98;
                        break;
                    case 4:
                        key = 12;
                        break;
                    case 5:
                        key = 106;
                        break;
                    default:
                        key = 44;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < sourceLength) {
                chunkLength = source.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            source = "";
            sourceLength = "".length();
            chunkLength = '\u0007';
            pos = -1;
            seed = 108;
            secondPart = true;
        }
        strings = decoded;
        ID = strings[0];
    }
}
