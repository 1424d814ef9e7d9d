/*
 * Models an XML element that pairs a PrimaryElement with a Body, read from a DOM node by parse and
 * written back as bytes by serialize. parse routes the node's children by local name, and
 * Flags.isPrimarySet() decides both which child fills which part and whether more than the first
 * child is examined. serialize emits a prefixed start, the primary bytes, the secondary bytes and
 * a final tag, in that order. The names come from a strings table built by the static initializer,
 * which also publishes SUFFIX.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model2.Body;
import pl.com.galmelix.xml.model2.PrimaryElement;

public class DualElement extends XmlBase {

    /**
     * Both parts start null; serialize calls into each, so parse or the setters must fill them
     * first.
     */
    private PrimaryElement primary = null;
    private Body secondary = null;

    public PrimaryElement getPrimary() {
        return primary;
    }

    public void setPrimary(PrimaryElement primary) {
        this.primary = primary;
    }

    public Body getSecondary() {
        return secondary;
    }

    public void setSecondary(Body secondary) {
        this.secondary = secondary;
    }

    /**
     * Writes the strings[3] start with the dirty state, appends the primary and then the secondary
     * bytes, and ends with the strings[0] tag, which SUFFIX also holds. Neither child receives
     * pfx, only the indent and line ending.
     */
    public byte[] serialize(final String pfx, final String indent, final String lineEnding) {
        XmlWriter w = new XmlWriter(indent, lineEnding);

        w.writePrefixed(pfx + strings[3], dirty);
        w.writeRawBytes(primary.serialize(indent + "", lineEnding));
        w.writeRawBytes(secondary.serialize(indent + "", lineEnding));

        w.writeOpenTag(pfx + strings[0]);
        return w.getOutput();
    }

    /**
     * Stores the node and offset on a new element and scans its children; unlike the offset, which
     * is only recorded here, the children are parsed from the node alone.
     */
    public static DualElement parse(final Node element, final int off) throws XmlException {
        boolean primarySet = Flags.isPrimarySet();
        DualElement dualElement;
        dualElement = new DualElement();
        dualElement.setNode(element);
        dualElement.setIndex(off);

        NodeList subelements = element.getChildNodes();

        for (int i = 0; i < subelements.getLength(); i++) {
            // With the flag, children lacking a local name, such as text nodes, are skipped.
            if (subelements.item(i).getLocalName() == null && primarySet)
                continue;

            // With the flag set, a child named strings[1] becomes the primary, and that same child
            // is then compared with strings[2] for the secondary; without the flag, a strings[1]
            // match becomes the secondary.
            boolean matches = subelements.item(i).getLocalName().equals(strings[1]);
            // Without the flag a match on the first name goes to the secondary part
            if (primarySet) {
                if (matches) {
                    dualElement.setPrimary(PrimaryElement.parse(subelements
                            .item(i)));
                }
                matches = subelements.item(i).getLocalName().equals(strings[2]);
            }

            if (matches) {
                dualElement
                        .setSecondary(Body.parse(subelements.item(i)));
            }

            // Without the flag, the loop ends after the first child, so only that child can be
            // routed.
            if (!primarySet)
                break;
        }
        return dualElement;
    }

    public static final String SUFFIX;
    private static final String strings[];

    static {
        // Four slots: indexes 1 and 2 are the child names parse compares against, and indexes 3
        // and 0 are the start and final names serialize writes.
        String strs[] = new String[4];
        int i = 0;
        String s = "";
        int length = s.length();
        int chunk = 12;
        int pos = -1;
        int key = 85;
        boolean last = false;
        // Decodes the masked string table: first block, then second block with another key
        while (true) {
            // Starting pos at -1 puts the first chunk at index 0; later increments step over the
            // length character taken from the text.
            pos++;
            char chars[] = s.substring(pos, pos + chunk).toCharArray();
            int m = 0;
            do {
                int mask;
                // Seven masks repeat in turn, so positions 0, 7 and 14 share the first one; each
                // character is XORed with key ^ mask.
                switch (m % 7) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 55;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    case 4:
                        mask = 109;
                        break;
                    case 5:
                        mask = 117;
                        break;
                    default:
                        mask = 60;
                        break;
                }
                chars[m] = (char) (chars[m] ^ (key ^ mask));
                m++;
            } while (m < chars.length);
            strs[i++] = new String(chars).intern();
            // When text remains after a chunk, the next character is that chunk's successor
            // length; otherwise the block is finished.
            if ((pos += chunk) < length) {
                chunk = s.charAt(pos);
                continue;
            }
            if (last)
                break;
            // The second block has its own text, first chunk length of 16 and key; last stops the
            // loop when this block runs out.
            s = "";
            length = s.length();
            chunk = 16;
            pos = -1;
            key = 72;
            last = true;
        }
        strings = strs;
        SUFFIX = strings[0];
    }
}
