/*
 * Builds a request message from a DOM node and signs it with the inherited sign. parse records the
 * node, then looks through its children for the first element whose local name equals one of two
 * entries of NAMES, storing it as certificate info or as a signature attachment. NAMES is filled
 * once by the static block, and both ELEMENT_NAME and the name given to sign are taken from it.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class RequestMessage extends AbstractMessage {
    public static final String ELEMENT_NAME;
    private static final String[] NAMES;

    /**
     * NAMES[2] is the element name; p1 and p2 go on as the certificate store and alias.
     */
    public byte[] signDefault(String p1, String p2) {
        return sign(NAMES[2], p1, p2);
    }

    public static RequestMessage parse(Node node)
            throws XmlException {

        RequestMessage requestMessage = new RequestMessage();

        int i;

        boolean matches;

        requestMessage.setNode(node);

        int[] keys = AbstractMessage.getKeyTable();

        NodeList children = node.getChildNodes();

        // the first recognised child element decides the content
        for (i = 0; i < children.getLength() && (keys == null); ++i) {
            // Nodes without a local name, such as text nodes, are skipped rather than compared.
            if (children.item(i).getLocalName() == null) continue;

            // The certificate match is tested before the attachment match, so an element can only
            // become certificate info, and the first match ends the loop.
            if (children.item(i).getLocalName().equals(NAMES[4])) {
                UriResource uri = UriResource.fromNode(children.item(i));
                requestMessage.setCertificateInfo(uri);
                break;
            }

            matches = children.item(i).getLocalName().equals(NAMES[3]);
            if (matches) {
                AttachmentElement attachment = AttachmentElement.fromNode(children.item(i));
                requestMessage.setSignatureInfo(attachment);
                break;
            }
        }

        // Any node with at least one child is returned, even when no child matched; only a
        // childless node raises XmlException with NAMES[0] as its message.
        if (!(children.getLength() == 0)) return requestMessage;

        throw new XmlException(NAMES[0]);
    }

    static {
        // decodes the names from two length-prefixed, xor-masked blocks
        String[] item = new String[5];
        // Fills item slot by slot: each segment of data is cut at pos, each char is xored with key
        // ^ mask, where mask is one of seven values chosen by index % 7, and the result is
        // interned.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '2';
        int key = 23;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 86;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 45;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            item[count++] = new String(chars).intern();
            // After the skip, pos rests on the char that holds the next segment's length, which is
            // why it is read with charAt.
            pos += segmentLength;
            if (pos < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            // The first exhausted block switches to the second with its own key and first length,
            // restarting at pos -1; the second ends the loop.
            if (lastBlock) break;
            data = "";
            dataLength = data.length();
            segmentLength = '\f';
            key = 102;
            lastBlock = true;
            pos = -1;
        }
        NAMES = item;
        // Assigned only once NAMES is complete.
        ELEMENT_NAME = NAMES[1];
    }
}
