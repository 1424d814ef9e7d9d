package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureSettings {
    //signature settings
    private static final String[] strings;
    public static final String ALGORITHM_URI;
    private SignatureReference reference = null;
    public SignatureReference getReference() {return reference;}
    public void setReference(SignatureReference reference) {this.reference = reference;}

    static {
        // decodes the string table
        String[] allStrings = new String[3];
        int stringsCount = 0;
        String encoded = "";
        int l = encoded.length();
        char c = '\u0007';
        int i = -1;
        while (true) {
            char[] chars = encoded.substring(++i, i + c).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                case 0:
                    mask = 111;
                    break;

                case 1:
                    mask = 9;
                    break;

                case 2:
                    mask = 93;
                    break;

                case 3:
                    mask = 113;
                    break;

                case 4:
                    mask = 50;
                    break;

                case 5:
                    mask = 77;
                    break;

                default:
                    mask = 119;
                    break;

                }
                chars[j] = (char) (chars[j] ^ (120 ^ mask));
                j++;
            } while (j < chars.length);
            allStrings[stringsCount++] = (new String(chars)).intern();
            if ((i += c) < l) {
                c = encoded.charAt(i);
                continue;
            }
            break;
        }
        strings = allStrings;
        ALGORITHM_URI = strings[0];
    }

    //signature settings
    public SignatureSettings() {

    }

    public byte[] serialize(String indent) throws Exception {
        XmlWriter xmlWriter = new XmlWriter("", indent);
        xmlWriter.writeText(strings[1], true);
        //reference
        xmlWriter.writeRawBytes(reference.serialize(indent));

        xmlWriter.writeOpenTag(strings[0]);

        byte[] bytes = xmlWriter.getOutput();
        return bytes;
    }

    public static SignatureSettings parse(Node node) throws XmlException {

        SignatureSettings ss = new SignatureSettings();
        int i = Settings.getStateFlag();
        NodeList nodeList = node.getChildNodes();
        int j = 0;
        while (j < nodeList.getLength()) {
            String s = nodeList.item(j).getLocalName();
            if (i != 0 || s != null) {
                if (i == 0)
                    s = nodeList.item(j).getLocalName();
                if (s.equals(strings[2]))
                    ss.setReference(SignatureReference.parse(nodeList.item(j)));
            }
            j++;
            if (i != 0)
                break;
        }
        return ss;
    }
}
