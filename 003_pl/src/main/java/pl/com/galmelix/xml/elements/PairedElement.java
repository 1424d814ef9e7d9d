/*
 * Parses a DOM node into a PairedElement request that may carry either key info or a signature.
 * The static block unmasks character chunks into a five-entry table: two child names, the
 * signed-data label, the title and the error message. parse records the node, scans the children
 * in order, and stops at the first whose local name matches either name. So at most one of key
 * info or signature is set. encrypt passes the first table entry with the domain and tag to
 * buildSignedData from AbstractRequest.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class PairedElement extends AbstractRequest {
    public static final String title;

    private static final String[] strings;

    static {
        String[] decoded = new String[5];
        // The returned count becomes the start index of the second call, so its chunks follow the
        // first call's in the table.
        int count = decode(decoded, 0, "", 5, 82);
        decode(decoded, count, "", 3, 91);
        strings = decoded;
        title = strings[2];
    }

    // Reads length-prefixed chunks from the data and unmasks each one into the table.
    private static int decode(String[] out, int count, String data, int firstLength, int key) {
        int len = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, pos + len).toCharArray();
            for (int b = 0; b < chars.length; b++) {
                // Each char is XORed with the key combined with mask of its index within the
                // chunk; the index restarts at 0 per chunk.
                chars[b] = (char) (chars[b] ^ (key ^ mask(b)));
            }
            out[count++] = new String(chars).intern();
            pos += len;
            if (pos >= data.length()) {
                return count;
            }
            // Every chunk after the first is preceded by one char giving its length; pos then
            // moves past that char.
            len = data.charAt(pos);
            pos++;
        }
    }

    /**
     * The cycle has length 7: index 10 gives 10 % 7 = 3 and returns 64.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 6;
            case 1:
                return 51;
            case 2:
                return 16;
            case 3:
                return 64;
            case 4:
                return 89;
            case 5:
                return 51;
            default:
                return 117;
        }
    }

    public byte [] encrypt(String domain, String tag) {
        return buildSignedData(strings[0], domain, tag);
    }

    public static PairedElement parse(Node node) throws XmlException {
        PairedElement pairedElement = new PairedElement();
        pairedElement.setNode(node);
        NodeList nodes = node.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            String thisNodeName = nodes.item(i).getLocalName();
            if (thisNodeName == null) {
                continue;
            }
            // The two names are checked per child in document order, and whichever appears first
            // wins because both branches break out of the loop.
            if (thisNodeName.equals(strings[3])) {
                ElementUri keyInfo = ElementUri.fromNode(nodes.item(i));
                pairedElement.setKeyInfo(keyInfo);
                break;
            } else if (thisNodeName.equals(strings[1])) {
                AttachmentElement element = AttachmentElement.fromNode(nodes.item(i));
                pairedElement.setSignature(element);
                break;
            }
        }

        // Only an empty child list fails, and the check runs after the scan. Children that are
        // text alone pass with neither setter called.
        if (nodes.getLength() == 0) {
            throw new XmlException(strings[4]);
        }
        return pairedElement;
    }
}
