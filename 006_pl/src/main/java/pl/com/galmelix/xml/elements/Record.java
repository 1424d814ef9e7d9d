/*
 * Maps one XML element with up to three typed children to and from DOM nodes and bytes: a Header3,
 * an optional Footer2 and an optional ElementListA. parse scans the element's children and hands
 * each one, by local name, to the matching type's parse. serialize writes the children back in the
 * fixed order primary, secondary, tertiary between the opening and closing text. Both methods call
 * Part.getFlags(), and the tag and message texts come from the strings table built in the static
 * initializer.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Record extends XmlNodeBase {
    private Header3 primary = null;
    private Footer2 secondary = null;
    private ElementListA tertiary = null;
    private static final String[] strings;
    public static final String label;

    public Record() {
    }

    public Footer2 getSecondary() {
        return this.secondary;
    }

    public void setSecondary(Footer2 footer2) {
        this.secondary = footer2;
    }

    public ElementListA getTertiary() {
        return this.tertiary;
    }

    public void setTertiary(ElementListA elementList) {
        this.tertiary = elementList;
    }

    public Header3 getPrimary() {
        return this.primary;
    }

    public void setPrimary(Header3 header3) {
        this.primary = header3;
    }

    /**
     * primary is dereferenced without a check, so it must be set, either by parse finding a
     * strings[1] child or by setPrimary, before this is called.
     */
    public byte[] serialize(String prefix, String indent, String encoding) {
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        int[] flags = Part.getFlags();
        xmlWriter.writePrefixed(prefix + Record.strings[4], this.valid);
        byte[] bytes = this.primary.serialize(prefix, indent + "", encoding);
        xmlWriter.writeRawBytes(bytes);
        // secondary is written only when flags is null, so a non-null flags result drops it even
        // when it is set; tertiary is written whenever it is non-null.
        if (flags == null && this.secondary != null) {
            bytes = this.secondary.serialize(prefix, indent + "", encoding);
            xmlWriter.writeRawBytes(bytes);
        }
        if (this.tertiary != null) {
            bytes = this.tertiary.serialize(prefix, indent + "", encoding);
            xmlWriter.writeRawBytes(bytes);
        }
        // The closing text is strings[3], the same value exposed as label.
        xmlWriter.writeOpenTag(prefix + Record.strings[3]);
        return xmlWriter.getOutput();
    }

    /**
     * Children are matched by local name only; if several share a name, each later one replaces
     * the earlier one through the setter.
     */
    public static Record parse(Node node, int index) throws XmlException {
        Record record = new Record();
        int[] flags = Part.getFlags();
        record.setNode(node);
        record.setIndex(index);
        NodeList nodeList = node.getChildNodes();
        int i = 0;
        while (i < nodeList.getLength()) {
            // A non-null flags result stops the scan before any child is read, leaving all three
            // parts null.
            if (flags != null) {
                break;
            }
            String localName = nodeList.item(i).getLocalName();
            // Non-element nodes such as text have a null local name and are skipped.
            if (localName != null) {
                if (localName.equals(Record.strings[1])) {
                    record.setPrimary(Header3.parse(nodeList.item(i), index));
                }
                if (nodeList.item(i).getLocalName().equals(Record.strings[2])) {
                    record.setSecondary(Footer2.parse(nodeList.item(i), index));
                }
                if (nodeList.item(i).getLocalName().equals(Record.strings[0])) {
                    record.setTertiary(ElementListA.parse(nodeList.item(i), index));
                }
            }
            i++;
        }
        // This check counts every child node, including whitespace text, so an element that holds
        // only text passes even though no part was set.
        if (nodeList.getLength() == 0) {
            throw new XmlException(Record.strings[5]);
        }
        return record;
    }

    static {
        // Fills six strings: each chunk is preceded by a length character, and every char is XORed
        // with key ^ mask, with mask cycling through seven constants by index % 7; values are
        // interned and stored in order.
        String[] values = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0017';
        int position = -1;
        decoding:
        while (true) {
            int key = 79;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 6;
                            break;
                        case 1:
                            mask = 48;
                            break;
                        case 2:
                            mask = 34;
                            break;
                        case 3:
                            mask = 27;
                            break;
                        case 4:
                            mask = 59;
                            break;
                        case 5:
                            mask = 52;
                            break;
                        default:
                            mask = 122;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                // Phase -1 continues with the next chunk of the first source or, at its end,
                // switches source; phase 0 ends decoding once the second source is used up.
                switch (phase) {
                    case 0:
                        values[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break decoding;
                    default:
                        values[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue decoding;
                        }
                        encoded = "";
                        encodedLength = encoded.length();
                        chunkLength = '\u0010';
                        position = -1;
                        break;
                }
                // The second source is decoded with a different key than the first.
                key = 64;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                phase = 0;
            }
        }
        strings = values;
        label = Record.strings[3];
    }
}
