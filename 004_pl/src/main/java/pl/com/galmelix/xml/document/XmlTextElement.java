package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.Defaults;

public class XmlTextElement extends TransformBase {

    public static final String elementName;
    private static final String[] stringTable;

    static {
        // decodes the string table
        String[] strArray = new String[3];
        int index = 0;
        String s = "";
        int length = s.length();
        char ch = '\u000b';
        int offset = -1;

        while (true) {
            offset++;
            char[] chars = s.substring(offset, offset + ch).toCharArray();
            int charPosition = 0;
            do {
                int keyValue;
                switch (charPosition % 7) {
                    case 0:
                        keyValue = 63;
                        break;
                    case 1:
                        keyValue = 125;
                        break;
                    case 2:
                        keyValue = 87;
                        break;
                    case 3:
                        keyValue = 91;
                        break;
                    case 4:
                        keyValue = 9;
                        break;
                    case 5:
                        keyValue = 52;
                        break;
                    default:
                        keyValue = 114;
                        break;
                }
                chars[charPosition] = (char) (chars[charPosition] ^ (76 ^ keyValue));
                charPosition++;
            } while (charPosition < chars.length);

            strArray[index++] = new String(chars).intern();
            if ((offset += ch) >= length) {
                break;
            }
            ch = s.charAt(offset);
        }

        stringTable = strArray;
        elementName = stringTable[0];
    }

    public byte[] signDefault(String id, String encodedDocument) {
        String schedule = Defaults.getPrefix() + stringTable[2];
        return super.build(schedule, id, encodedDocument);
    }

    @Override
    public byte[] build(String fileName, String type, String value) {
        String name = fileName + stringTable[0];
        return super.build(name, type, value);
    }

    public static XmlTextElement parse(Node t) throws XmlException {
        String key = TransformBase.getDefaultKey();
        String value = t.getLocalName();
        if (!value.equals(stringTable[0])) {
            throw new XmlException(stringTable[1]);
        }
        XmlTextElement schedule = new XmlTextElement();
        schedule.setNode(t);
        NodeList nodeList = t.getChildNodes();
        Node node = nodeList.item(0);
        String description = "";
        if (key != null) {
            return schedule;
        }
        if (node != null) {
            description = XmlSerializer.passThrough(node.getNodeValue());
        }
        schedule.setValue(description);
        return schedule;
    }
}
