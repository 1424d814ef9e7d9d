/*
 * Maps a DOM element to a Record holding an optional ListElement section and an optional Details,
 * and writes it back out as bytes. parse checks the element name against TAG and then walks the
 * child elements. Depending on AttrEntry.getMode(), it either hands matching children to
 * ListElement.parseNode and Details.parse, or parses only the first child as Details. toBytes
 * writes the same parts back in a fixed order, also depending on the mode. Tag names come from the
 * table S, which the static initializer unmasks once.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Record extends XmlNodeBase {
    public static final String TAG;
    private static final String[] S;
    private ListElement section;
    private Details details;
    public ListElement getSection() {return section;}
    public void setSection(ListElement section) {this.section = section;}
    public Details getDetails() {return details;}
    public void setDetails(Details details) {this.details = details;}

    public static Record parse(Node node) throws Exception {
        // a null mode takes the alternate path through the parse
        String mode = AttrEntry.getMode();
        String tagName;
        tagName = node.getLocalName();
        // Unlike Contact, the tag is checked against TAG itself, which is entry 0 of the table.
        if(!tagName.equals(TAG))
            throw new XmlException(S[1]);
        Record result = new Record();
        result.setNode(node);
        NodeList nodes = node.getChildNodes();
        int i = 0;
        while (i < nodes.getLength()) {
            tagName = nodes.item(i).getLocalName();
            // With no mode, only the first child is looked at: a match on entry 4 is parsed as
            // Details and the loop ends either way.
            if (mode == null) {
                if (tagName.equals(S[4])) {
                    result.setDetails(Details.parse(nodes.item(i)));
                }
                break;
            }
            if (tagName != null) {
                // Here entry 4 selects the section instead, and Details comes from entry 3, so the
                // same child name is read differently in the two modes.
                if (tagName.equals(S[4])) {
                    result.setSection(ListElement.parseNode(nodes.item(i)));
                }
                else if (nodes.item(i).getLocalName().equals(S[3])) {
                    result.setDetails(Details.parse(nodes.item(i)));
                }
            }
            i++;
        }
        return result;
    }

    /**
     * Builds the output with one XmlWriter: a prefixed entry from table entry 2, then the
     * section's bytes, then the details' bytes, then TAG, and returns the writer's collected
     * output.
     */
    public byte[] toBytes(String encoding, String EOL) {
        String mode = AttrEntry.getMode();
        String lineSep = EOL;
        XmlWriter w = new XmlWriter(encoding, lineSep);
        w.writePrefixed(S[2], valid);
        // The section is written only when a mode is set, which matches parse reading a section
        // only in that mode.
        if (mode != null) {
            if (section != null) {
                // Each child serializes itself with the same encoding and line ending, and its
                // bytes are inserted unchanged.
                w.writeRawBytes(section.toBytes(encoding, EOL));
            }
        }
        if (null != details) {
            w.writeRawBytes(details.toBytes(encoding, EOL));
        }
        // TAG is static, so this.TAG reads the class constant; it is written after the children.
        w.writeOpenTag(this.TAG);
        return w.getOutput();
    }

    // XORs every char with the key and a 7-step mask
    private static String unmask(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int j = 0;
        do {
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 124;
                    break;
                case 1:
                    mask = 111;
                    break;
                case 2:
                    mask = 61;
                    break;
                case 3:
                    mask = 82;
                    break;
                case 4:
                    mask = 111;
                    break;
                case 5:
                    mask = 6;
                    break;
                default:
                    mask = 107;
                    break;
            }
            // With key 114 at j = 0 the mask is 124, so the char is XORed with 114 ^ 124 = 14; XOR
            // with the same value reverses itself.
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
        } while (j < chars.length);
        return new String(chars).intern();
    }

    static {
        // each packed string holds length-prefixed chunks; the first chunk length is fixed
        String[] strings = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 20;
        int pos = -1;
        while (true) {
            pos++;
            // The first chunk is 20 chars long; each later chunk length is read from the char that
            // follows the previous chunk.
            strings[count++] = unmask(packed.substring(pos, pos + chunkLength), 114);
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        packed = "";
        packedLength = "".length();
        chunkLength = 12;
        pos = -1;
        while (true) {
            pos++;
            // The second packed string continues filling the five-entry array from where the first
            // loop stopped, with key 70.
            strings[count++] = unmask(packed.substring(pos, pos + chunkLength), 70);
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        S = strings;
        TAG = S[0];
    }
}
