package pl.com.galmelix.xml.elements;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class SettingMap
extends XmlNodeBase {
    public static final String ID;
    private HashMap<String, String> map = new HashMap();
    private static final String[] strings;

    public HashMap<String, String> getMap() {
        return this.map;
    }

    public void setMap(HashMap<String, String> hashMap) {
        this.map = hashMap;
    }

    public static SettingMap parse(Node node) throws Exception {
        String[] flags = ElementParser.flags();
        if (node.getLocalName().equals(strings[3])) {
            SettingMap settingMap = new SettingMap();
            HashMap<String, String> hashMap = new HashMap<String, String>();
            NodeList nodeList = node.getChildNodes();
            int n = 0;
            while (n < nodeList.getLength()) {
                Node node2 = nodeList.item(n);
                if (flags != null) {
                    return settingMap;
                }
                String string = node2.getLocalName();
                if (string != null && node2.getLocalName().equals(strings[2])) {
                    ElementParser elementParser = ElementParser.parse(node2);
                    hashMap.put(elementParser.getKey(), elementParser.getValue());
                }
                ++n;
            }
            settingMap.setMap(hashMap);
            return settingMap;
        }
        throw new XmlException(strings[0]);
    }

    // Decodes the class's string table.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '.';
        int pos = -1;
        int seed = 116;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 1;
                        break;
                    case 1:
                        key = 102;
                        break;
                    case 2:
                        key = 55;
                        break;
                    case 3:
                        key = 120;
                        break;
                    case 4:
                        key = 64;
                        break;
                    case 5:
                        key = 35;
                        break;
                    default:
                        key = 47;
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
            chunkLength = '\u0003';
            pos = -1;
            seed = 13;
            secondPart = true;
        }
        strings = decoded;
        ID = strings[1];
    }
}
