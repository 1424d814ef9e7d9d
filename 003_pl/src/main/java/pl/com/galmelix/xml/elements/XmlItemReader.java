package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class XmlItemReader extends AbstractRequest {

    public static final String tagName;

    private static final String[] strings;

    // Decodes the string table: each segment is XOR-masked and followed by the length of the next one
    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char segmentLength = '\t';
        int pos = -1;
        int key = 22;
        boolean secondPart = false;
        while (true) {
            pos++;
            String substring = encoded.substring(pos, pos + segmentLength);
            char[] chars = substring.toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 10;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 66;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < length) {
                segmentLength = encoded.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            segmentLength = '\t';
            pos = -1;
            key = 47;
            secondPart = true;
        }
        strings = decoded;
        tagName = strings[2];
    }

    public byte[] loadBytes(String protocol, String relUri) {
        String str = strings[0];
        return buildSignedData(str, protocol, relUri);
    }

    public static XmlItemReader parse(Node node) throws XmlException {
        XmlItemReader req = new XmlItemReader();
        req.setNode(node);
        int flag = checkFlag();
        NodeList list = node.getChildNodes();
        int i = 0;
        // Reading stops at the first recognised child element
        while (i < list.getLength() && flag == 0) {
            String name = list.item(i).getLocalName();
            if (name != null) {
                name = list.item(i).getLocalName();
                if (name.equals(strings[1])) {
                    ElementUri info = ElementUri.fromNode(list.item(i));
                    req.setKeyInfo(info);
                    break;
                }
            }
            i++;
        }
        if (list.getLength() == 0) {
            throw new XmlException(strings[3]);
        }
        return req;
    }
}
