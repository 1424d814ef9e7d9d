/*
 * Builds a response message from a DOM node and signs it through the inherited sign. parse stores
 * the node, then takes the first child element whose local name matches one of two NAMES entries,
 * keeping it as certificate info or as a signature attachment. The static block fills NAMES once,
 * and ELEMENT_NAME plus the name passed to sign come from it.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class ResponseMessage extends AbstractMessage {
    public static final String ELEMENT_NAME;
    private static final String[] NAMES;

    public byte[] signDefault(String p1, String p2) {
        // NAMES[0] names the element; p1 and p2 are handed on as the certificate store and alias.
        return sign(NAMES[0], p1, p2);
    }

    public static ResponseMessage parse(Node node)
            throws XmlException {

        ResponseMessage responseMessage = new ResponseMessage();

        int[] keyTable = AbstractMessage.getKeyTable();

        int j;
        responseMessage.setNode(node);

        NodeList childNodes = node.getChildNodes();

        // the first recognised child element decides the content
        for (j = 0; j < childNodes.getLength() &&
                !(keyTable != null); j++) {
            // Text and similar nodes report no local name and are passed over.
            if (childNodes.item(j).getLocalName() == null) continue;

            // Certificate info is checked first, then the attachment name, and whichever matches
            // first stops the loop.
            if (childNodes.item(j).getLocalName().equals(NAMES[4])) {
                UriResource uri = UriResource.fromNode(childNodes.item(j));
                responseMessage.setCertificateInfo(uri);
                break;
            }
            if ((childNodes.item(j).getLocalName().equals(NAMES[1])) != false) {
                AttachmentElement attachment = AttachmentElement.fromNode(childNodes.item(j));
                responseMessage.setSignatureInfo(attachment);
                break;
            }
        }

        // Only a node without children is rejected, with NAMES[2] as the message; a node whose
        // children all fail to match is still returned.
        if (childNodes.getLength() == 0) throw new XmlException(NAMES[2]);
        return responseMessage;
    }

    static {
        // decodes the names from two length-prefixed, xor-masked blocks
        String[] item = new String[5];
        // Each segment of data starting at i is xored char by char with key ^ mask, where mask is
        // picked from seven values by index % 7, then interned into the next slot of item.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\r';
        int key = 98;
        boolean lastBlock = false;
        int i = -1;
        while (true) {
            i++;
            char[] chars = data.substring(i, i + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 67;
                        break;
                    case 4:
                        mask = 117;
                        break;
                    case 5:
                        mask = 44;
                        break;
                    default:
                        mask = 16;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            item[count++] = new String(chars).intern();
            // Moving i past the segment lands on the char that gives the next segment's length.
            i += segmentLength;
            if (i < dataLength) {
                segmentLength = data.charAt(i);
                continue;
            }
            // After the first block runs out, the second takes over with a new key and first
            // length from i = -1; once it is spent, the loop stops.
            if (lastBlock) break;
            data = "";
            dataLength = data.length();
            segmentLength = '\r';
            key = 122;
            lastBlock = true;
            i = -1;
        }
        NAMES = item;
        // Set only after NAMES is fully built.
        ELEMENT_NAME = NAMES[3];
    }
}
