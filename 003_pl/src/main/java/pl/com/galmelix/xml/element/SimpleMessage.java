/*
 * Represents a single text-valued XML element whose content is stored as the inherited header.
 * fromNode accepts only a node with the expected local name and copies its first child's value,
 * and encode hands a decoded name to the inherited buildPayload. Its static block creates the
 * shared string table that MessageEnvelope consults, before decoding the class's own three
 * constants.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class SimpleMessage extends AbstractEncryptor {

    public static final String tagName;

    /**
     * Set to a one-element array before any decoding runs; callers here only check it for null,
     * and a null table changes what fromNode and MessageEnvelope do.
     */
    private static String[] stringTable;
    private static final String[] constants;

    // decodes the string table
    static {
        String[] value = new String[3];
        String[] intern = new String[1];
        int i = 0;
        setStringTable(intern);

        String encoded = "";
        int encodedLength = ""
                .length();
        // Length of the first chunk; there is a single block with key 93, and later lengths are
        // read from the character after each chunk.
        char chunkLength = '&';
        int offset = -1;

        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Seven masks cycle by position, each combined with 93; at index 0, 93 ^ 80 = 13
                // is XORed into the character.
                switch (index % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 109;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 127;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (93 ^ mask));
                index++;
            } while (index < chars.length);
            value[i++] = new String(chars).intern();

            offset += chunkLength;
            // With one block, the loop exits once the offset passes the encoded length.
            if (offset >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }

        constants = value;
        tagName = constants[1];
    }

    public byte[] encode(String ns, String filter) {
        return buildPayload(constants[2], ns, filter);
    }

    public SimpleMessage(String newVal) {
        header = newVal;
    }

    public SimpleMessage() {

    }

    public static SimpleMessage fromNode(Node node)
            throws XmlException {
        String[] intern = getStringTable();

        // The node's local name must equal the second decoded string, the same one as tagName; any
        // other name raises XmlException with the first decoded string as its message.
        if(node.getLocalName().equals(SimpleMessage.constants[1])) {
            SimpleMessage message = new SimpleMessage();
            message.setNode(node);

            // Only the first child is read; its value, passed through XmlSerializer.passThrough,
            // becomes the header, and the header is the empty string when there is no child or the
            // table is null.
            Node textNode = node.getChildNodes().item(0);
            if(intern != null && textNode != null) {
                message.setHeader(XmlSerializer.passThrough(textNode.getNodeValue()));
            } else {
                message.setHeader("");
            }

            return message;
        } else {
            throw new XmlException(SimpleMessage.constants[0]);
        }
    }

    public static void setStringTable(String[] newVal) {
        stringTable = newVal;
    }

    public static String[] getStringTable() {
        return stringTable;
    }
}
