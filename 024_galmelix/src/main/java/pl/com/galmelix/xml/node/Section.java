/*
 * Holds an optional label, a Content child and a Note child parsed from one DOM element, and
 * writes them back out as bytes. parse reads the label attribute and passes matching child
 * elements to Content.parse and Note.fromNode. serialize writes the opening name, the label
 * attribute, the content, the note and a closing tag, in that order. Both depend on
 * NodeTools.getStrings() returning a table, and every tag and attribute name comes from the NAMES
 * table filled by the static initializer.
 */
package pl.com.galmelix.xml.node;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

@SuppressWarnings("unused")
public class Section extends XmlNodeBase {
    public static final String TAG;

    private String label = null;
    private Content content = null;
    private Note extra = null;

    public Section() {
        super();
    }

    // Getters

    public String getLabel() {
        return this.label;
    }

    public Note getExtra() {
        return this.extra;
    }

    public Content getContent() {
        return this.content;
    }

    // Setters

    public void setLabel(String label) {
        this.label = label;
    }

    public void setExtra(Note extra) {
        this.extra = extra;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    // XML-to-bytearray serialization

    public byte[] serialize(String tab, String mainTag, String nameSpace) {
        XmlWriter wr = new XmlWriter(mainTag, nameSpace);
        final  String[] strings = NodeTools.getStrings();
        // The label attribute and the content are written only when a string table exists; content
        // has no null check, so it must be set in that case.
        wr.writeIndented(tab + NAMES[4]);
        if (strings != null) {
            if (label != null) wr.writeAttribute(NAMES[6], label);
            wr.writeBlankLine(valid);
            wr.writeRawBytes(content.serialize(tab, mainTag + "", nameSpace));
            if (strings == null) return wr.getOutput();
        }
        // extra and the closing NAMES[2] tag are written whether or not a string table exists.
        if (extra != null) wr.writeRawBytes(extra.serialize(tab, mainTag + "", nameSpace));
        wr.writeOpenTag(tab + NAMES[2]);
        return wr.getOutput();
    }

    // Section init / parse

    public static Section parse(Node element, int metaId) throws XmlException {
        Section section = new Section();
        section.setNode(element);
        final  String[] strings = NodeTools.getStrings();
        section.setIndex(metaId);
        NamedNodeMap attrs = element.getAttributes();
        // The NAMES[1] attribute only decides whether a label is read; the label's value comes
        // from the NAMES[6] attribute.
        Node source = attrs.getNamedItem(NAMES[1]);
        if (strings != null) {
            if (source != null) {
                section.setLabel(attrs.getNamedItem(NAMES[6]).getNodeValue());
            }
            // With a string table the children come from the element itself; without one, source
            // stays the looked-up attribute node and the loop below never runs.
            source = element;
        }
        NodeList children = source.getChildNodes();
        for (int idx=0; strings != null && idx<children.getLength(); idx++) {
            String localName = children.item(idx).getLocalName();
            if (localName == null) {
                continue;
            }
            // The two checks are independent ifs, and a repeated child element replaces the value
            // set before it.
            if (localName.equals(NAMES[3])) {
                section.setContent(Content.parse(children.item(idx), metaId));
            }
            if (children.item(idx).getLocalName().equals(NAMES[5])) {
                section.setExtra(Note.fromNode(children.item(idx), metaId));
            }
        } 
        // The check counts all child nodes, text included, so only an element with no children at
        // all is rejected.
        if (children.getLength() == 0) {
            throw new XmlException(NAMES[0]);
        }
        return section;
    }

    // String table

    private static final String[] NAMES;

    // Decodes the packed name table
    static {
        // Same segment scheme as in Content, with its own masks and keys, filling seven slots
        // across two blocks.
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char segmentLength = '-';
        int pos = -1;
        int key = 58;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 111;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < packedLength) {
                segmentLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u001a';
            pos = -1;
            key = 89;
            lastBlock = true;
        }
        NAMES = decoded;
        TAG = NAMES[2];
    }
}
