/*
 * Wraps a DOM node as a message element whose parse recognises a single child name. parseNode
 * stores the first child matching table entry 1 as certificate info and rejects a node with no
 * children. encodeBytes signs with table entry 0 and the caller's values. The string table that
 * both use is filled once, by the static initializer, when the class loads.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class Layout extends AbstractMessage {

    public byte[] encodeBytes(String identifier, String signatureValue) {
        return sign(strings[0], identifier, signatureValue);
    }

    public static Layout parseNode(Node node) throws XmlException {
        Layout layout = new Layout();
        // When this inherited table is non-null, the loop condition fails at once and no
        // certificate info is set.
        int[] keyTable = AbstractMessage.getKeyTable();
        layout.setNode(node);
        NodeList children = node.getChildNodes();
        // Only the first recognised child is read.
        for (int i = 0; (i < children.getLength()) && (keyTable == null); i++) {
            String localName = children.item(i).getLocalName();
            // DOM gives a null local name for non-element nodes such as text and comments, so they
            // are passed over.
            if (localName == null) {
                continue;
            }
            if (localName.equals(strings[1])) {
                UriResource resource = UriResource.fromNode(children.item(i));
                layout.setCertificateInfo(resource);
                break;
            }
        }
        try {
            // Entry 2 is the message for an empty child list; a node whose children match nothing
            // still yields a layout with no certificate info.
            if (children.getLength() == 0) {
                throw new XmlException(strings[2]);
            }
        } catch (XmlException e) {
            // passThrough hands back the exception it is given, so this rethrows the one created
            // just above.
            throw passThrough(e);
        }
        return layout;
    }

    private static final String[] strings;
    public static final String       label;

    private static XmlException passThrough(XmlException xmlException) {
        return xmlException;
    }

    // Decodes the packed string table in two parts, each with its own key.
    static {
        // Four slots are filled across both parts, and count carries on from the first part into
        // the second.
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\n';
        int position = -1;
        // Each character is XORed with key ^ mask, and the mask repeats every seven indices, for
        // example 124 ^ 86 = 42 at index 0.
        int key = 124;
        boolean secondPart = false;
        while (true) {
            // The first increment moves position from -1 to 0; each later increment moves it from
            // a length char to its chunk's first character.
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 86;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 5;
                    break;
                case 3:
                    mask = 60;
                    break;
                case 4:
                    mask = 31;
                    break;
                case 5:
                    mask = 14;
                    break;
                default:
                    mask = 4;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // A length char inside packed means another chunk follows under the same key.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // After the first part the second is loaded with chunk length 39 and key 38, and after
            // the second part the loop stops.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\'';
            position = -1;
            key = 38;
            secondPart = true;
        }
        strings = decoded;
        // label publishes entry 3 and is set only after strings is assigned.
        label = strings[3];
    }
}
