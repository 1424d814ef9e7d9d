/*
 * Maps a paragraph XML element to a ParagraphNode and back. The static initialiser first fills a
 * four-entry string table that provides elementName, the output name used by toBytes, the child
 * name fromNode looks for and its error text. fromNode loads the node's base data and attaches at
 * most one ResourceLocation child. Unlike the other element classes here, it matches only that one
 * child type.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class ParagraphNode extends BaseElement {

    /**
     * Taken from table entry 2 once the table is complete.
     */
    public static final String elementName;

    /**
     * Entry 0 is the name written by toBytes, entry 1 the exception message, entry 3 the matched
     * child name and entry 2 elementName.
     */
    private static final String[] names;

    static {
        // Decodes the packed, XOR-masked string table
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // '\t' is 9, the length of the first chunk in the first part.
        int chunkLength = '\t';
        int offset = -1;
        int key = 21;
        boolean secondPart = false;
        // Each pass cuts one chunk, XORs every character with the key combined with a mask chosen
        // by position modulo 7, and stores the interned result in the next slot.
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 101;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    case 4:
                        mask = 53;
                        break;
                    case 5:
                        mask = 10;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            // While input remains, the character just after a chunk is read as the next chunk's
            // length. The increment at the top of the loop then skips over it.
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Switching parts resets offset to -1 and keeps the first length at 9, but changes the
            // key from 21 to 42.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\t';
            offset = -1;
            key = 42;
            secondPart = true;
        }
        names = decoded;
        elementName = names[2];
    }

    @Override
    public byte[] toBytes(final String prefix, final String namespace) {
        // Serialises under entry 0 through the inherited toBytes.
        return toBytes(names[0], prefix, namespace);
    }

    public static ParagraphNode fromNode(final Node node) throws XmlException {
        final String[] voc = defaults();
        final ParagraphNode p = new ParagraphNode();
        p.load(node);
        final NodeList nl = node.getChildNodes();
        int index = 0;
        // Only the first matching child element is taken
        while (index < nl.getLength()) {
            // A non-null defaults() result ends the scan immediately, leaving the paragraph
            // without a child element.
            if (voc != null) {
                break;
            }
            String localName = nl.item(index).getLocalName();
            // Nodes with no local name are passed over, so only element children are compared by
            // name.
            if (localName != null) {
                localName = nl.item(index).getLocalName();
                if (localName.equals(ParagraphNode.names[3])) {
                    final ResourceLocation de = ResourceLocation.parse(nl.item(index));
                    p.addElement(de);
                    // Stopping at the first match means any later ResourceLocation children are
                    // ignored.
                    break;
                }
            }
            ++index;
        }
        // The exception fires only for a node that has no children at all, and only after load has
        // already run.
        if (nl.getLength() == 0) {
            throw new XmlException(ParagraphNode.names[1]);
        }
        return p;
    }

}
