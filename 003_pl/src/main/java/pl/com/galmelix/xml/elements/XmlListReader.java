package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class XmlListReader extends AbstractRequest {

    public static final String tagName;

    private static final String[] strings;

    // Decodes the string table: each segment is XOR-masked and followed by the length of the next one
    static {
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char segmentLength = 3;
        int pos = -1;
        int key = 63;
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
                        mask = 72;
                        break;
                    case 1:
                        mask = 83;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 23;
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
            segmentLength = '*';
            pos = -1;
            key = 28;
            secondPart = true;
        }
        strings = decoded;
        tagName = strings[2];
    }

    public byte[] loadBytes(String protocol, String relUri) {
        return buildSignedData(strings[1], protocol, relUri);
    }

    public static XmlListReader parse(Node node) throws XmlException {
        XmlListReader req = new XmlListReader();
        req.setNode(node);
        NodeList list = node.getChildNodes();
        int flag = getFlag();
        int i = 0;
        // Reading stops at the first recognised child element
        while (i < list.getLength() && flag != 0) {
            String name = list.item(i).getLocalName();
            if (name != null) {
                name = list.item(i).getLocalName();
                if (name.equals(strings[0])) {
                    ElementUri info = ElementUri.fromNode(list.item(i));
                    req.setKeyInfo(info);
                    break;
                }
                if (list.item(i).getLocalName().equals(strings[4])) {
                    AttachmentElement att = AttachmentElement.fromNode(list.item(i));
                    req.setSignature(att);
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
