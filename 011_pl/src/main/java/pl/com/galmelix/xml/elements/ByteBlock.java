package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;
import pl.com.galmelix.xml.parts.Config;

public class ByteBlock extends BaseXmlProcessor {

    public static final String algorithm;

    static {
        String[] decoded = new String[3];
        int start = 0;
        String piece = "";
        int limit = piece.length();
        char size = '/';
        int end = -1;
        // entries follow each other, each one followed by the length of the next
        while (true) {
            end++;
            char[] chars = piece.substring(end, end + size).toCharArray();
            int base = 0;
            do {
                int mask;
                switch (base % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 50;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 58;
                        break;
                }
                chars[base] = (char) (chars[base] ^ (63 ^ mask));
                base++;
            } while (base < chars.length);
            decoded[start++] = new String(chars).intern();
            if ((end += size) < limit) {
                size = piece.charAt(end);
                continue;
            }
            break;
        }
        strings = decoded;
        algorithm = ByteBlock.strings[1];
    }

    private static final String[] strings;

    /**
     * Builds the request bytes for this element from the two given values.
     *
     * @param channelId first value of the request
     * @param segmentId second value of the request
     * @return request bytes
     */
    public byte[] encodeBytes(final String channelId, final String segmentId) {
        return buildSignature(strings[1], channelId, segmentId);
    }

    /**
     * Reads a DOM node as an instance of {@link ByteBlock}.
     *
     * @param node XML node providing {@link ByteBlock} instance
     * @return created {@link ByteBlock} object
     * @throws XmlException in case the local name of <tt>node</tt> does not match this element or its text cannot be read
     */
    public static ByteBlock fromNode(Node node) throws XmlException {
        String[] flags = Config.getFlags();
        ByteBlock byteBlock = null;

        // validate the XML node is representing instance of ByteBlock

        if (node.getLocalName().equals(strings[2]))
            try {
                byteBlock = new ByteBlock();

                // node instance
                byteBlock.setNode(node);

                // text of the first child, empty when there is none
                Node childNode = node.getChildNodes().item(0);
                if (flags != null && childNode != null) try {
                    byteBlock.setKeyName(DomSerializer.identity(childNode.getNodeValue()));
                } catch (XmlException e) {
                    throw rethrow(e);
                }
                else byteBlock.setKeyName("");
            } catch (XmlException e) {
                throw rethrow(e);
            }
        else throw new XmlException(strings[0]);

        return byteBlock;
    }

    private static XmlException rethrow(XmlException xmlException) {
        return xmlException;
    }

}
