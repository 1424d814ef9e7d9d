/*
 * Represents one XML element type whose text content becomes its header, as an AbstractEncryptor
 * subclass. A static block rebuilds three strings by XOR: index 0 is the element name, index 1 is
 * forwarded by buildPayload, and index 2 is the message thrown for a mismatched node. parse builds
 * an element from a matching node and its position. It returns early with no header whenever
 * Section.getFlags() is non-null.
 */
package pl.com.galmelix.xml.schema;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class NodeValueElement extends AbstractEncryptor {
    public final static String ELEMENT_NAME;
    private static final String[] STRINGS;

    // Decodes the packed string table.
    static {
        String[] strings = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0017';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Seven masks repeat by position; combined with 112, index 0 gives 90 ^ 112 = 42
                // and index 1 gives 33 ^ 112 = 81.
                switch (index % 7) {
                    case 0:
                        mask = 90;
                        break;
                    case 1:
                        mask = 33;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 6;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (112 ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // Adding the chunk length moves offset onto the next length char; once it reaches the
            // end of the text, all chunks are decoded.
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            break;
        }
        STRINGS = strings;
        ELEMENT_NAME = STRINGS[0];
    }

    @Override
    public byte[] buildPayload(String soffset, String encKey, String hmacKey) {
        return buildPayload(soffset, STRINGS[1], encKey, hmacKey);
    }

    public static NodeValueElement parse(Node node, int position) throws XmlException {
        String[] flags = Section.getFlags();
        if (node.getLocalName().equals(STRINGS[0])) {
            NodeValueElement element = new NodeValueElement();
            element.setNode(node);
            element.setIndex(position);
            // A missing child gives null here, and an element child has a null node value, so the
            // header then stays empty.
            Node valueNode = node.getChildNodes().item(0);
            String value = "";
            if (flags != null) {
                return element;
            }
            if (valueNode != null) {
                String nodeValue = valueNode.getNodeValue();
                if (nodeValue != null) {
                    value = XmlSerializer.passThrough(valueNode.getNodeValue());
                }
            }
            element.setHeader(value);
            return element;
        }
        // Any other local name is rejected with the table's third string.
        throw new XmlException(STRINGS[2]);
    }
}
