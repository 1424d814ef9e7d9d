package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class SignedDataExport extends DataObject {

    public SignedDataExport() {
    }

    public static final String tagName;

    @Override
    public byte[] encodeXML(String tag, String xmlns) {
        return encodeXML(strings[2], tag, xmlns);
    }

    public static SignedDataExport decode(Node signedDataExport) throws XmlException {
        SignedDataExport signedDataExport1 = new SignedDataExport();
        int flag = DataObject.getFlag();
        signedDataExport1.setNode(signedDataExport);
        NodeList nodeList = signedDataExport.getChildNodes();
        int n = 0;
        while (n < nodeList.getLength()) {
            if (flag != 0) break;
            String string = nodeList.item(n).getLocalName();
            if (string != null) {
                string = nodeList.item(n).getLocalName();
                // Reading stops at the first URI or Base64Binary child
                if (string.equals(strings[3])) {
                    URI uRI = URI.decode(nodeList.item(n));
                    signedDataExport1.setURI(uRI);
                    break;
                }
                if (nodeList.item(n).getLocalName().equals(strings[0])) {
                    Base64Binary base64Binary = Base64Binary.decode(nodeList.item(n));
                    signedDataExport1.setBase64Binary(base64Binary);
                    break;
                }
            }
            ++n;
        }
        if (nodeList.getLength() == 0) {
            throw new XmlException(strings[4]);
        }
        return signedDataExport1;
    }

    private static XmlException rethrow(XmlException xmlException) {
        return xmlException;
    }

    private static final String[] strings;

    // Decodes the class's string table
    static {
        String[] stringArray = new String[5];
        int n = 0;
        String data = "";
        int dataLength = "".length();
        char c = '\f';
        int pos = -1;
        int key = 30;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + c).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 91;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            stringArray[n++] = new String(chars).intern();
            pos += c;
            if (pos < dataLength) {
                c = data.charAt(pos);
                continue;
            }
            if (secondPart) break;
            data = "";
            dataLength = "".length();
            c = '\u0003';
            pos = -1;
            key = 79;
            secondPart = true;
        }
        strings = stringArray;
        tagName = strings[1];
    }
}
