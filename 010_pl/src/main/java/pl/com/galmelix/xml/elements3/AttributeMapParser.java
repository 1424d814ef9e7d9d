package pl.com.galmelix.xml.elements3;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class AttributeMapParser extends XmlNodeBase {
    public static final String NAME;
    private HashMap<String, String> entries;
    private static final String[] strings;

    // Decodes the class's string table: two blocks of length-prefixed parts, each XOR-masked
    static {
        String[] strArr = new String[4];
        int count = 0;
        String data = "";
        int length = data.length();
        char partLength = '\u0007';
        int index = -1;
        int key = 105;
        boolean secondBlock = false;
        while (true) {
            index++;
            char[] chars = data.substring(index, index + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 44;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 96;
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
            partLength = '\u0007';
            index = -1;
            key = 100;
            secondBlock = true;
        }
        strings = strArr;
        NAME = strings[0];
    }

    public AttributeMapParser() {
        this.entries = new HashMap<>();
    }

    public HashMap<String, String> getEntries() {
        return this.entries;
    }

    public void setEntries(HashMap<String, String> hashMap) {
        this.entries = hashMap;
    }

    public static AttributeMapParser fromNode(Node node) throws Exception {
        AttributeMapParser attributeMapParser = new AttributeMapParser();
        // Flow flag; normally null
        int[] flags = Guard.getFlags();
        if (!node.getLocalName().equals(strings[2])) {
            throw new XmlException(strings[3]);
        }
        HashMap hashMap = new HashMap();
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            if (flags != null) {
                return attributeMapParser;
            }
            String localName = item.getLocalName();
            if (localName != null && localName.equals(strings[1])) {
                Attribute2 attribute = Attribute2.fromNode(item);
                hashMap.put(attribute.getKey(), attribute.getValue());
            }
        }
        attributeMapParser.setEntries(hashMap);
        return attributeMapParser;
    }
}
