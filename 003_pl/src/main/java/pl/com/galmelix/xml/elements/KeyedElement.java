/*
 * Parses a DOM node into a KeyedElement request and builds its signed data. The static block fills
 * a four-entry string table by unmasking character chunks, and every label in this class comes
 * from that table: the signed-data label, the child name searched for, the error message and the
 * public title. parse records the node, keeps the first child whose local name matches, and then
 * rejects a node with no children. encrypt hands the first table entry, with the caller's domain
 * and tag, to buildSignedData from AbstractRequest.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class KeyedElement extends AbstractRequest {
    public static final String title;

    private static final String[] strings;

    static {
        String[] decoded = new String[4];
        // The second call starts writing at the index the first call returned, so both batches
        // fill one table in order.
        int count = decode(decoded, 0, "", 10, 48);
        decode(decoded, count, "", 10, 3);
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
                // The XOR value combines the call's key with mask of the index inside the current
                // chunk, so the position restarts at 0 for every chunk.
                chars[b] = (char) (chars[b] ^ (key ^ mask(b)));
            }
            out[count++] = new String(chars).intern();
            pos += len;
            if (pos >= data.length()) {
                return count;
            }
            // After the first chunk, each chunk's length is read from the char at pos, and that
            // length char is then skipped.
            len = data.charAt(pos);
            pos++;
        }
    }

    /**
     * The values repeat every 7 positions: index 9 gives 9 % 7 = 2 and returns 79.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 8;
            case 1:
                return 23;
            case 2:
                return 79;
            case 3:
                return 54;
            case 4:
                return 25;
            case 5:
                return 70;
            default:
                return 16;
        }
    }

    public byte [] encrypt(String domain, String tag) {
        return buildSignedData(strings[0], domain, tag);
    }

    public static KeyedElement parse(Node node) throws XmlException {
        KeyedElement keyedElement = new KeyedElement();
        keyedElement.setNode(node);
        NodeList nodes = node.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            String nname = nodes.item(i).getLocalName();
            if (nname == null) {
                continue;
            }
            // Only the first matching child is used because of the break; later matches are
            // ignored.
            if (nname.equals(strings[3])) {
                keyedElement.setKeyInfo(ElementUri.fromNode(nodes.item(i)));
                break;
            }
        }

        // This runs after the scan and counts any child, including text, so a node whose children
        // are all text passes without setKeyInfo ever being called.
        if (nodes.getLength() == 0) {
            throw new XmlException(strings[1]);
        }
        return keyedElement;
    }
}
