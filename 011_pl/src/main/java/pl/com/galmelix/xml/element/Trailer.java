/*
 * Parses a DOM node into a Trailer and encodes one back into bytes, reading element names and
 * messages from five strings decoded when the class loads. parse stores the node first and, only
 * when isEnabled() returns false, looks through the children for the first one named by the
 * key-info entry or the encrypted-data entry and attaches it. A node with no child nodes causes an
 * XmlException. encode forwards table entry 1 with the caller's password and algorithm to the
 * inherited buildMessage.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class Trailer extends AbstractEnvelope {

    /**
     * Assigned from table entry 4 at the end of the static initializer.
     */
    public static final String tag;

    private static final String[] strings;


    /**
     * Password and algorithm reach buildMessage unchanged; the bytes it returns are returned as
     * is.
     */
    public byte[] encode(String password, String algorithm) {
        return buildMessage(strings[1], password, algorithm);
    }


    public static Trailer parse(Node node) throws XmlException {
        Trailer trailer = new Trailer();
        trailer.setNode(node);
        // Despite its name, a true value here skips the child scan entirely.
        boolean disabled = isEnabled();
        NodeList children = node.getChildNodes();
        if (!disabled) {
            // Only the first recognised child element is taken.
            for (int i = 0; i < children.getLength(); i++) {
                String localName = children.item(i).getLocalName();
                // Children without a local name, such as text nodes, are passed over.
                if (localName == null) {
                    continue;
                }
                // Entry 3 is checked before entry 0, and the first match ends the loop, so only
                // one child is attached.
                if (localName.equals(strings[3])) {
                    UriResource keyInfo = null;
                    keyInfo = UriResource.fromNode(children.item(i));
                    trailer.setKeyInfo(keyInfo);
                    break;
                }
                if (children.item(i).getLocalName().equals(strings[0])) {
                    EncodedDataElement encryptedData = null;
                    encryptedData = EncodedDataElement.fromNode(children.item(i));
                    trailer.setEncryptedData(encryptedData);
                    break;
                }
            }
        }
        // Checked after the scan against every child node, so a child list that matched nothing
        // still returns the trailer.
        if (children.getLength() == 0) {
            throw new XmlException(strings[2]);
        }
        return trailer;
    }

    static {
        String[] s = new String[5];
        int nbs = 0;
        String str = "";
        int offset = "".length();
        // First segment length for block one; the second block restarts at 3.
        char i = (char) 12;
        int j = -1;
        int key = 36;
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
                        mask = 38;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                // Each char is XORed with key ^ mask, where mask repeats every 7 positions; for
                // example, index 10 uses case 3.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            s[nbs++] = new String(chars).intern();
            // Jumps past the segment; if the block has more, the char at j is the next segment's
            // length, and the next j++ steps over it.
            j += i;
            if (j < offset) {
                i = str.charAt(j);
                continue;
            }
            // Stops after the second block, which uses key 101; otherwise it resets to that
            // block's start.
            if (secondPart) {
                break;
            }
            str = "";
            offset = "".length();
            i = (char) 3;
            j = -1;
            key = 101;
            secondPart = true;
        }
        strings = s;
        tag = strings[4];
    }

}
