/*
 * Parses a DOM node into a Payload and encodes one back into bytes, drawing names and messages
 * from a five-entry string table decoded in the static initializer. parse records the node and,
 * only when isEnabled() returns false, attaches the first child whose local name matches the
 * key-info entry or the encrypted-data entry. A node with no child nodes raises an XmlException.
 * encode passes entry 0 of the table, the password and the algorithm to the inherited
 * buildMessage.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class Payload extends AbstractEnvelope {

    /**
     * Taken from table entry 3 after both blocks are decoded.
     */
    public static final String tag;

    private static final String[] strings;


    /**
     * Result bytes come straight from buildMessage.
     */
    public byte[] encode(String password, String algorithm) {
        return buildMessage(strings[0], password, algorithm);
    }


    public static Payload parse(Node node) throws XmlException {
        Payload payload = new Payload();
        // The local is called disabled, but the scan below runs only when isEnabled() is false.
        boolean disabled = isEnabled();
        payload.setNode(node);
        NodeList children = node.getChildNodes();
        if (!disabled) {
            // Only the first recognised child element is taken.
            for (int i = 0; i < children.getLength(); i++) {
                String localName = children.item(i).getLocalName();
                // Children without a local name, such as text nodes, fall through to the next
                // index.
                if (localName == null) {
                    continue;
                }
                // Entry 2 has priority over entry 4 for each child, and the first match stops the
                // loop.
                if (localName.equals(strings[2])) {
                    UriResource keyInfo = null;
                    keyInfo = UriResource.fromNode(children.item(i));
                    payload.setKeyInfo(keyInfo);
                    break;
                }
                if (children.item(i).getLocalName().equals(strings[4])) {
                    EncodedDataElement encryptedData = null;
                    encryptedData = EncodedDataElement.fromNode(children.item(i));
                    payload.setEncryptedData(encryptedData);
                    break;
                }
            }
        }
        // Counts all child nodes, not just matched ones, so unmatched elements or text also avoid
        // this exception.
        if (children.getLength() == 0) {
            throw new XmlException(strings[1]);
        }
        return payload;
    }

    static {
        String[] s = new String[5];
        int nbs = 0;
        String str = "";
        int offset = "".length();
        // Length of the first segment; later lengths are read from the char just before each
        // segment.
        char i = (char) 10;
        int j = -1;
        int key = 84;
        boolean secondPart = false;
        // The string table is kept in two encoded blocks of length-prefixed segments.
        while (true) {
            j++;
            char[] chars = str.substring(j, j + i).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 114;
                        break;
                    case 2:
                        mask = 123;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 97;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                // Position k is masked with key ^ mask, with mask repeating every 7 chars; for
                // example, k = 8 uses case 1.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            s[nbs++] = new String(chars).intern();
            // Skips past the segment just read; if the block continues, the next char there gives
            // the following segment length.
            j += i;
            if (j < offset) {
                i = str.charAt(j);
                continue;
            }
            // After the second block, whose key is 104, decoding stops with all five slots filled.
            if (secondPart) {
                break;
            }
            str = "";
            offset = "".length();
            i = (char) 10;
            j = -1;
            key = 104;
            secondPart = true;
        }
        strings = s;
        tag = strings[3];
    }

}
