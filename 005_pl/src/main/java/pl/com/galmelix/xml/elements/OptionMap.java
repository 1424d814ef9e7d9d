package pl.com.galmelix.xml.elements;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class OptionMap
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

    public static OptionMap parse(Node node) throws Exception {
        OptionMap optionMap = new OptionMap();
        String[] flags = ElementParser.flags();
        if (node.getLocalName().equals(strings[1])) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            NodeList nodeList = node.getChildNodes();
            int n = 0;
            while (n < nodeList.getLength()) {
                Node node2 = nodeList.item(n);
                if (flags != null) {
                    return optionMap;
                }
                String string = node2.getLocalName();
                if (string != null && node2.getLocalName().equals(strings[0])) {
                    Pair pair = Pair.parse(node2);
                    hashMap.put(pair.getKey(), pair.getValue());
                }
                ++n;
            }
            optionMap.setMap(hashMap);
            return optionMap;
        }
        throw new XmlException(strings[2]);
    }

    // Decodes the class's string table.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0004';
        int pos = -1;
        int seed = 57;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 72;
                        break;
                    case 1:
                        key = 79;
                        break;
                    case 2:
                        key = 14;
                        break;
                    case 3:
                        key = 10;
                        break;
                    case 4:
                        key = 21;
                        break;
                    case 5:
                        key = 80;
                        break;
                    default:
                        key = 56;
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
            chunkLength = '$';
            pos = -1;
            seed = 74;
            secondPart = true;
        }
        strings = decoded;
        ID = strings[3];
    }
}
