package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SignerSettings {
    public static final String elementTag;
    private ParsedSettings signer = null;
    private static final String[] tagNames;

    static {
        // Tag names are stored encoded as length-prefixed segments
        String[] names = new String[3];
        int count = 0;
        String data = "";
        int[] mask = {64, 43, 84, 61, 41, 66, 79};
        int segmentLength = '\u0007';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (42 ^ mask[j % 7]));
                j++;
            } while (j < chars.length);
            names[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= data.length()) {
                break;
            }
            segmentLength = data.charAt(pos);
        }
        tagNames = names;
        elementTag = tagNames[0];
    }

    public ParsedSettings getSigner() {
        return signer;
    }

    public void setSigner(ParsedSettings es) {
        signer = es;
    }

    public byte[] sign(String data) throws Exception {
        XmlWriter xw = new XmlWriter("", data);
        xw.writePrefixed(tagNames[1], true);
        xw.writeRawBytes(signer.encode(data));
        xw.writeOpenTag(tagNames[0]);
        return xw.getOutput();
    }

    public static SignerSettings fromNode(Node root) throws XmlException {
        SignerSettings ss = new SignerSettings();
        NodeList list = root.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            String tagname = list.item(i).getLocalName();
            if (tagname == null) {
                continue;
            }
            if (tagname.equals(tagNames[2])) {
                ss.setSigner(ParsedSettings.parse(list.item(i)));
            }
        }
        return ss;
    }
}
