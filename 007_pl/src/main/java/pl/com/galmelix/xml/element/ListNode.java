/*
 * Maps one XML element to a ListNode and back. fromNode loads the DOM node's common data, then
 * scans its children and attaches the first ResourceLocation or BinaryDataElement child it
 * recognises. toBytes writes the element out under a name taken from the string table. The static
 * initialiser builds that table, which also supplies the public elementName and the error text, so
 * every other member relies on it having run.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class ListNode extends BaseElement {

    /**
     * Assigned from table entry 3 at the end of the static initialiser and nowhere else.
     */
    public static final String elementName;

    /**
     * Five-entry table: entry 1 is the output name, entries 2 and 4 are the child names matched in
     * fromNode, and entry 0 is the exception message.
     */
    private static final String[] names;

    /**
     * Passes entry 1 to the inherited three-argument toBytes, so the written name comes from the
     * table rather than from elementName.
     */
    @Override
    public byte[] toBytes(final String prefix, final String namespace) {
        return toBytes(names[1], prefix, namespace);
    }

    public static ListNode fromNode(final Node node) throws XmlException {
        final ListNode l = new ListNode();
        final String[] voc = BaseElement.defaults();
        // load runs before the children are examined, so the base data is set even when the method
        // later throws.
        l.load(node);
        final NodeList nl = node.getChildNodes();
        int voc2 = 0;
        // Only the first recognised child element is taken
        while (voc2 < nl.getLength()) {
            // When defaults() returns a non-null value, the scan stops before any child is read
            // and no element is added.
            if (voc != null) {
                break;
            }
            final String localName = nl.item(voc2).getLocalName();
            // Children without a local name, such as text or comment nodes, are skipped instead of
            // compared, which keeps equals from being called on null.
            if (localName != null) {
                if (nl.item(voc2).getLocalName().equals(ListNode.names[2])) {
                    final ResourceLocation de = ResourceLocation.parse(nl.item(voc2));
                    l.addElement(de);
                    break;
                }
                if (nl.item(voc2).getLocalName().equals(ListNode.names[4])) {
                    final BinaryDataElement e = BinaryDataElement.parse(nl.item(voc2));
                    l.addElement(e);
                    break;
                }
            }
            ++voc2;
        }
        // Only a node with no children at all is rejected. A node whose children match neither
        // name still returns, with no element attached.
        if (nl.getLength() == 0) {
            throw new XmlException(ListNode.names[0]);
        }
        return l;
    }

    static {
        // Decodes the packed, XOR-masked string table
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Sets the length of the first chunk from a char literal: '*' is 42.
        int chunkLength = '*';
        int offset = -1;
        int key = 72;
        boolean secondPart = false;
        while (true) {
            // For the first chunk this moves offset from -1 to 0. For later chunks it steps past
            // the length character just read.
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask repeats every seven positions, so positions 0, 7 and 14 all use the
                // case 0 value, XORed with the current part's key.
                switch (pos % 7) {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 98;
                        break;
                    case 3:
                        mask = 33;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            // The first 42-character chunk covers indexes 0–41. The char at 42 then gives the next
            // chunk's length, and that chunk's text starts at 43.
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // The second part gets its own key and first length, is read once, and the loop ends
            // when it runs out.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\r';
            offset = -1;
            key = 81;
            secondPart = true;
        }
        names = decoded;
        elementName = names[3];
    }

}
