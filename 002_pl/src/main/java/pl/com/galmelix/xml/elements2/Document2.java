/*
 * Converts one XML element into a Document2 object and back; the object holds an optional note, a
 * code and a section-list child. parse scans the DOM node's direct children and fills the three
 * fields by their local names. serialize collects each child's own bytes and places them between
 * the writePrefixed and writeOpenTag output of a new XmlWriter. Every name compared or written
 * comes from the strings table, which the static block builds once, so index order matters.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Document2 extends BaseDocument {
    public static final String ELEMENT;
    private AttributeElement note = null;
    private Code code = null;
    private SectionList group = null;
    private static final String[] strings;

    // decodes the element names used below
    static {
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '\n';
        int offset = -1;
        int key = 114;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 88;
                        break;
                }
                // Each char is XORed with key ^ mask, and mask cycles every seven positions; for
                // example at pos 9, 9 % 7 = 2 gives mask 63, so with key 114 the char is XORed
                // with 77.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // The text is a run of parts, each preceded by a length char; stepping past a part
            // lands on the next length char, which the offset++ at the loop top then skips.
            if ((offset += partLength) < encodedLength) {
                partLength = encoded.charAt(offset);
                continue;
            }
            // Once the first text is used up, one second pass runs over another text with its own
            // key and first length; secondPart ends the loop after that pass.
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            partLength = '\u0010';
            offset = -1;
            key = 58;
            secondPart = true;
        }
        strings = decoded;
        // Index 1 is also the name passed to writeOpenTag in serialize.
        ELEMENT = strings[1];
    }

    @Override
    public Code getCode() {
        return code;
    }

    @Override
    public void setCode(final Code code) {
        this.code = code;
    }

    @Override
    public SectionList getGroup() {
        return group;
    }

    @Override
    public void setGroup(final SectionList group) {
        this.group = group;
    }

    @Override
    public AttributeElement getNote() {
        return note;
    }

    @Override
    public void setNote(final AttributeElement note) {
        this.note = note;
    }

    public byte[] serialize(String ef, String abc, String encoding) {
        pl.com.galmelix.xml.XmlWriter writer = new pl.com.galmelix.xml.XmlWriter(abc, encoding);

        writer.writePrefixed(ef + strings[3], attributes);
        // note is serialized without a null check, while code and group below are skipped when
        // null.
        byte[] noteb = note.serialize(ef, abc + "", encoding);
        writer.writeRawBytes(noteb);
        if (code != null) {
            byte[] codeb = code.serialize(ef, abc + "", encoding);
            writer.writeRawBytes(codeb);
        }
        if (group != null) {
            byte[] groupb = group.serialize(ef, abc + "", encoding);
            writer.writeRawBytes(groupb);
        }
        writer.writeOpenTag(ef + strings[1]);
        return writer.getOutput();
    }

    /**
     * level is passed unchanged to each child's parse.
     */
    public static Document2 parse(Node node, int level) throws pl.com.galmelix.xml.XmlException {
        Document2 data = new Document2();
        data.setNode(node);
        data.setLevel(level);

        NodeList n = node.getChildNodes();
        // The checks are separate ifs, so a later matching child replaces one set earlier;
        // children with unmatched names are ignored.
        for (int index = 0; index < n.getLength(); index++) {
            String local = n.item(index).getLocalName();
            // Text and comment nodes have no local name, so they are skipped before any
            // comparison.
            if (local == null) {
                continue;
            }
            if (local.equals(strings[0])) {
                data.setNote(AttributeElement.parse(n.item(index), level));
            }
            if (n.item(index).getLocalName().equals(strings[4])) {
                data.setCode(Code.parse(n.item(index), level));
            }
            if (n.item(index).getLocalName().equals(strings[2])) {
                data.setGroup(SectionList.parse(n.item(index), level));
            }
        }
        return data;
    }
}
