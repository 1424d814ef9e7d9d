/*
 * Maps a section XML element to a SectionNode and back. A static initialiser builds a five-entry
 * string table, and the other members read names from it by index. fromNode loads shared data from
 * the DOM node, then attaches the first child it recognises as either a ResourceLocation or a
 * BinaryDataElement. toBytes writes the section out under the table's output name.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class SectionNode extends BaseElement {

    /**
     * Set from table entry 2 when static initialisation finishes.
     */
    public static final String elementName;

    /**
     * Entry 0 is the serialised name, entries 1 and 4 are the recognised child names, entry 3 is
     * the error message and entry 2 is elementName.
     */
    private static final String[] names;

    static {
        // Decodes the packed, XOR-masked string table
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // '\n' is 10, so the first chunk of the first part has ten characters.
        int chunkLength = '\n';
        int offset = -1;
        int key = 117;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // Because the switch uses pos % 7, a 10-character chunk uses masks for positions
                // 0–6 and then repeats those for 0–2.
                switch (pos % 7) {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 36;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 102;
                        break;
                    case 5:
                        mask = 63;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            // When more input follows, its next character becomes the following chunk's length.
            // Otherwise the code either moves to the second part or stops.
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            // The second part keeps key 117 but starts with '\'', a first chunk of 39 characters.
            chunkLength = '\'';
            offset = -1;
            key = 117;
            secondPart = true;
        }
        names = decoded;
        elementName = names[2];
    }

    @Override
    public byte[] toBytes(final String prefix, final String namespace) {
        // Serialises using entry 0 through the inherited toBytes.
        return toBytes(names[0], prefix, namespace);
    }

    public static SectionNode fromNode(final Node DOMnode) throws XmlException {
        String[] defaults = BaseElement.defaults();
        SectionNode se = new SectionNode();
        // Base data is loaded before the children are checked, so it is set even on the error
        // path.
        se.load(DOMnode);
        NodeList nl = DOMnode.getChildNodes();
        int index = 0;

        // Only the first recognised child element is taken
        while (index < nl.getLength()) {
            // A non-null defaults() result skips the child search entirely.
            if (defaults != null) {
                break;
            }
            final String nlName = nl.item(index).getLocalName();
            if (nlName != null) {
                // A ResourceLocation name is tested before a BinaryDataElement name. Whichever
                // child matches first ends the scan, so at most one child is added.
                if (nl.item(index).getLocalName().equals(names[1])) {
                    ResourceLocation r = ResourceLocation.parse(nl.item(index));
                    se.addElement(r);
                    break;
                }
                if (nl.item(index).getLocalName().equals(names[4])) {
                    BinaryDataElement b = BinaryDataElement.parse(nl.item(index));
                    se.addElement(b);
                    break;
                }
            }
            index++;
        }
        // Only a childless node throws. Children that match no name result in an empty section
        // being returned.
        if (nl.getLength() == 0) {
            throw new XmlException(names[3]);
        }
        return se;
    }

}
