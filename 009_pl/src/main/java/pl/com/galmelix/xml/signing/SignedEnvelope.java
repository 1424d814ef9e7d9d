package pl.com.galmelix.xml.signing;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.element.BinaryDataElement;
import pl.com.galmelix.xml.element.ResourceLocation;
import pl.com.galmelix.xml.XmlException;

public class SignedEnvelope extends BaseElement {

    public static final String TAG;

    public SignedEnvelope() {

    }

    public byte[] sign(String version, String encoding) {
        return build(strings[3], version, encoding);
    }

    public static SignedEnvelope parse(Node node) throws XmlException {
        SignedEnvelope ret = new SignedEnvelope();
        int[] flags = FlowControl.flags();
        ret.setNode(node);
        NodeList children = node.getChildNodes();

        // children are only read while no flags are set; the first recognised child ends the scan
        if (flags == null) {
            for (int i = 0; i < children.getLength(); ++i) {
                String name = children.item(i).getLocalName();
                if (name == null)
                    continue;
                if (name.equals(strings[0])) {
                    BinaryDataElement binaryElement = BinaryDataElement.parse(children.item(i));
                    ret.add(binaryElement);
                    break;
                }
                if (name.equals(strings[4])) {
                    ResourceLocation resourceLink = ResourceLocation.parse(children.item(i));
                    ret.add(resourceLink);
                    break;
                }
            }
        }

        if (children.getLength() == 0)
            throw new XmlException(strings[1]);
        return ret;
    }

    private static final String[] strings;

    static {
        // entries are length-prefixed runs of masked chars, read from two blobs with their own keys
        String[] decoded = new String[5];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0003';
        int offset = -1;
        int key = 120;
        boolean secondBlob = false;
        while (true) {
            offset++;
            char[] chars = blob.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 49;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 88;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 43;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < blobLength) {
                chunkLength = blob.charAt(offset);
                continue;
            }
            if (secondBlob)
                break;
            blob = "";
            blobLength = "".length();
            chunkLength = '\u000e';
            offset = -1;
            key = 9;
            secondBlob = true;
        }
        strings = decoded;
        TAG = strings[2];
    }

    private static XmlException passThrough(XmlException e) {
        return e;
    }
}
