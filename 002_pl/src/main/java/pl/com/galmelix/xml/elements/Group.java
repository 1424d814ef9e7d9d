/*
 * Wraps a DOM node as a message element. parseNode scans the node's children and attaches the
 * first child whose local name matches one of two table entries, as certificate info or signature
 * info, and it rejects a node with no children. encodeBytes later passes a fixed table entry, plus
 * the caller's identifier and signature value, to the inherited sign. Both read the private string
 * table, which the static initializer fills when the class loads.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class Group extends AbstractMessage {

    /**
     * Table entry 2 is the element-specific first argument to sign, and the two caller values are
     * passed straight through.
     */
    public byte[] encodeBytes(String identifier, String signatureValue) {
        return sign(strings[2], identifier, signatureValue);
    }

    public static Group parseNode(Node node) throws XmlException {
        Group group = new Group();
        group.setNode(node);
        // The scan below runs only while this inherited table is null; when getKeyTable returns a
        // table, the loop body never runs and the group keeps neither info set.
        int[] keyTable = AbstractMessage.getKeyTable();
        NodeList children = node.getChildNodes();
        // Only the first recognised child is read.
        for (int i = 0; (i < children.getLength()) && (keyTable == null); i++) {
            String localName = children.item(i).getLocalName();
            // DOM reports a null local name for text, comment and other non-element nodes, so they
            // are skipped instead of compared.
            if (localName == null) {
                continue;
            }
            // Entry 1 maps to certificate info and entry 0 to signature info, and entry 0 is tried
            // only after entry 1 fails to match.
            if (localName.equals(strings[1])) {
                UriResource resource = UriResource.fromNode(children.item(i));
                group.setCertificateInfo(resource);
                break;
            } else if (children.item(i).getLocalName().equals(strings[0])) {
                AttachmentElement signature = AttachmentElement.fromNode(children.item(i));
                group.setSignatureInfo(signature);
                break;
            }
        }
        try {
            // Only an empty child list is rejected, with entry 4 as the message; a node with
            // children but none recognised still returns a group.
            if (children.getLength() == 0) {
                throw new XmlException(strings[4]);
            }
        } catch (XmlException e) {
            // passThrough returns the same exception object, so the caller receives the
            // XmlException thrown just above.
            throw passThrough(e);
        }
        return group;
    }

    private static final String[] strings;
    public static final String       label;

    private static XmlException passThrough(XmlException xmlException) {
        return xmlException;
    }

    // Decodes the packed string table in two parts, each with its own key.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Each chunk's length is stored as a char; the first is given here, and each later one is
        // the char that follows the previous chunk.
        char chunkLength = '\f';
        int position = -1;
        int key = 96;
        boolean secondPart = false;
        while (true) {
            // Starting position at -1 makes the first increment land on 0; after that, the
            // increment steps past the length char to the chunk's first character.
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles every seven characters, so index 7 reuses the mask of index 0,
                // and each character is XORed with key ^ mask, for example 96 ^ 85 = 53 at index 0
                // of the first part.
                switch (index % 7) {
                case 0:
                    mask = 85;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 41;
                    break;
                case 4:
                    mask = 95;
                    break;
                case 5:
                    mask = 4;
                    break;
                default:
                    mask = 93;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // While position is still inside packed, the char there gives the next chunk's length
            // and decoding repeats with the same key.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // When the second part runs out, decoding ends; otherwise the second part's first
            // length and key are loaded and filling continues at the same count.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\r';
            position = -1;
            key = 124;
            secondPart = true;
        }
        strings = decoded;
        // label must be assigned after strings, because it reads entry 3 from it.
        label = strings[3];
    }
}
