/*
 * Models an XML element made of a ContentPart and a PageList, built from a DOM node by parse and
 * turned back into bytes by serialize. parse walks the node's children and hands the matching ones
 * to setContent or setOptions, and Flags.isEnabled() decides how each child is routed. serialize
 * writes a prefixed start, the content bytes, the options bytes and a final tag, in that order.
 * Every element name used comes from the strings table that the static initializer fills, and that
 * initializer also sets SUFFIX.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.ContentPart;

public class ContentElement extends XmlBase {

    /**
     * Both parts stay null until parse or a setter fills them; serialize calls into both, so both
     * must be set before it runs.
     */
    protected ContentPart content = null;
    protected PageList options = null;

    public PageList getOptions() {
        return options;
    }

    public void setOptions(PageList options) {
        this.options = options;
    }

    public ContentPart getContent() {
        return content;
    }

    public void setContent(ContentPart content) {
        this.content = content;
    }

    /**
     * Builds the output in a fresh XmlWriter: the strings[2] start written with the dirty state,
     * the content bytes, then the options bytes, then the strings[3] tag, which is also SUFFIX.
     * Options receives pfx, while content only gets the indent and line ending.
     */
    public byte[] serialize(final String pfx, final String indent, final String lineEnding) {
        XmlWriter w = new XmlWriter(indent, lineEnding);

        w.writePrefixed(pfx + strings[2], dirty);
        w.writeRawBytes(content.toBytes(indent + "", lineEnding));
        w.writeRawBytes(options.serialize(pfx, indent + "", lineEnding));

        w.writeOpenTag(pfx + strings[3]);
        return w.getOutput();
    }

    /**
     * Records the node and offset on a new element, then scans its children and passes off on to
     * PageList.parse.
     */
    public static ContentElement parse(final Node element, final int off) throws XmlException {

        ContentElement contentElement;
        contentElement = new ContentElement();
        boolean enabled = Flags.isEnabled();
        contentElement.setNode(element);
        contentElement.setIndex(off);

        NodeList subelements = element.getChildNodes();
        for (int i = 0; i < subelements.getLength(); i++) {
            // Without the flag, children with no local name, such as text or comment nodes, are
            // skipped.
            if (subelements.item(i).getLocalName() == null && !enabled)
                continue;
            boolean matches = subelements.item(i).getLocalName().equals(strings[0]);
            // With the flag a match on the first name goes to the options part
            if (!enabled) {
                // Without the flag, a child named strings[0] becomes the content, and the same
                // child is then tested again against strings[1] for the options; a later match
                // overwrites an earlier one.
                if (matches) {
                    contentElement.setContent(ContentPart.fromNode(subelements.item(i)));
                }
                matches = subelements.item(i).getLocalName().equals(strings[1]);
            }
            if (matches) {
                contentElement.setOptions(PageList.parse(subelements.item(i), off));
            }

            // With the flag set, only the first child is ever examined.
            if (enabled)
                break;
        }
        return contentElement;
    }

    public static final String SUFFIX;
    private static final String strings[];

    static {
        // Four slots: indexes 0 and 1 are the child names parse compares against, and indexes 2
        // and 3 are the names serialize writes.
        String strs[] = new String[4];
        int i = 0;
        String s = "";
        int length = s.length();
        int chunk = 12;
        int pos = -1;
        int key = 73;
        boolean last = false;
        // Decodes the masked string table: first block, then second block with another key
        while (true) {
            // pos starts at -1 so the first chunk begins at index 0; on later passes this
            // increment steps over the length character read below.
            pos++;
            char chars[] = s.substring(pos, pos + chunk).toCharArray();
            int m = 0;
            do {
                int mask;
                // The mask cycles every seven characters, so m = 0 and m = 7 both take case 0;
                // each character is XORed with key ^ mask.
                switch (m % 7) {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 90;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 6;
                        break;
                }
                chars[m] = (char) (chars[m] ^ (key ^ mask));
                m++;
            } while (m < chars.length);
            // intern() stores the pooled canonical instance of each decoded name.
            strs[i++] = new String(chars).intern();
            // If text remains, the character just after the chunk gives the next chunk's length;
            // otherwise the loop ends after the second block, or else switches to it.
            if ((pos += chunk) < length) {
                chunk = s.charAt(pos);
                continue;
            }
            if (last)
                break;
            // The second block uses its own text, first chunk length and key, and last makes the
            // next exhaustion end the loop.
            s = "";
            length = s.length();
            chunk = 9;
            pos = -1;
            key = 30;
            last = true;
        }
        strings = strs;
        SUFFIX = strings[3];
    }
}
