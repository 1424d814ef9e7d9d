package pl.com.galmelix.xml.elements3;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class StringMapParser extends XmlNodeBase {
    public static final String NAME;
    private HashMap<String, String> entries;
    private static final String[] strings;

    // Decodes the class's string table: two blocks of length-prefixed parts, each XOR-masked
    static {
        String[] strArr = new String[4];
        int count = 0;
        String data = "";
        int length = data.length();
        char partLength = '\u0011';
        int index = -1;
        int key = 126;
        boolean secondBlock = false;
        while (true) {
            index++;
            char[] chars = data.substring(index, index + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 67;
                        break;
                    case 3:
                        mask = 27;
                        break;
                    case 4:
                        mask = 78;
                        break;
                    case 5:
                        mask = 49;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strArr[count++] = new String(chars).intern();
            if ((index += partLength) < length) {
                partLength = data.charAt(index);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            length = data.length();
            partLength = '\u0003';
            index = -1;
            key = 51;
            secondBlock = true;
        }
        strings = strArr;
        NAME = strings[1];
    }

    public StringMapParser() {
        this.entries = new HashMap<>();
    }

    public HashMap<String, String> getEntries() {
        return this.entries;
    }

    public void setEntries(HashMap<String, String> hashMap) {
        this.entries = hashMap;
    }

    public static StringMapParser fromNode(Node node) throws Exception {
        // Flow flag; normally null
        int[] flags = Guard.getFlags();
        if (!node.getLocalName().equals(strings[0])) {
            throw new XmlException(strings[3]);
        }
        StringMapParser stringMapParser = new StringMapParser();
        HashMap hashMap = new HashMap();
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            if (flags != null) {
                return stringMapParser;
            }
            String localName = item.getLocalName();
            if (localName != null && localName.equals(strings[2])) {
                Guard entry = Guard.fromNode(item);
                hashMap.put(entry.getKey(), entry.getValue());
            }
        }
        stringMapParser.setEntries(hashMap);
        return stringMapParser;
    }
}
