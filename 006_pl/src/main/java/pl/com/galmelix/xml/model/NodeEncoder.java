/*
 * Turns a DOM node into a NodeEncoder and encodes a message back to bytes under a fixed element
 * name. At class load a static block fills a three-entry string table that both methods read by
 * index. parseNode accepts only a node whose local name equals entry 2 and stores its first
 * child's value as the header. encode passes entry 1 and the message to the inherited
 * serializeWith.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class NodeEncoder
    extends AbstractSerializer
{
    
    /**
     * Read by index: entry 0 is the parseNode exception message, entry 1 is the element name for
     * encode and rootName, and entry 2 is the local name parseNode expects.
     */
    private static final String[] constants;
    public static final String rootName;
    static {
        // Decodes the packed string table: chunks of the packed text, each XOR-ed with a rotating key.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first chunk length is given here; each later length is the char right after the
        // previous chunk, and the offset++ at the loop's start steps past it.
        char chunkLength = '%';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 47;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 39;
                        break;
                }
                // Each char is XOR-ed with 43 combined with one of seven masks, chosen by position
                // modulo 7.
                chars[pos] = (char) (chars[pos] ^ (43 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        constants = decoded;
        // This must come after constants is assigned, because it reads index 1 of the table.
        rootName = constants[1];
    }
    
    public byte[] encode(final String message, final String encoding) {
        return serializeWith(constants[1], message, encoding);
    }
    
    public static NodeEncoder parseNode(final Node item) throws XmlException {
        final String[] decodedStrings = AbstractEnvelope.getDecodedStrings();
        if (item.getLocalName().equals(NodeEncoder.constants[2])) {
            final NodeEncoder nodeEncoder = new NodeEncoder();
            nodeEncoder.setNode(item);
            final Node item2 = item.getChildNodes().item(0);
            // The header falls back to an empty string when the shared AbstractEnvelope table is
            // null or the node has no first child.
            if (decodedStrings != null && item2 != null) {
                try {
                    nodeEncoder.setHeader(DomSerializer.identity(item2.getNodeValue()));
                    return nodeEncoder;
                }
                catch (XmlException ex) {
                    throw rethrow(ex);
                }
            }
            nodeEncoder.setHeader("");
            return nodeEncoder;
        }
        throw new XmlException(NodeEncoder.constants[0]);
    }
    
    /**
     * Returns its argument unchanged, so parseNode throws the same exception that
     * DomSerializer.identity raised.
     */
    private static XmlException rethrow(final XmlException ex) {
        return ex;
    }
}
