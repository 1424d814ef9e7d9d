/*
 * Builds a TransformBase element from a DOM node whose local name matches a stored string, and can
 * also parse an attribute into an Attributes2 meta object. The static block fills the strings
 * array once, and fromNode reads it to check the node name, choose the error message and find
 * attributes. Behaviour depends on the static context held by BinaryElement. With no context, the
 * node's first child text becomes the value and meta may be parsed. With a context set, the text
 * source switches to an attribute node and the value always ends up empty.
 */
package pl.com.galmelix.xml.layout;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;
import pl.com.galmelix.xml.element5.Attributes2;

/**
 * data element with an attribute value ("meta")
 */
public class AttributedElement extends TransformBase {

    public static final String tagName;

    public static final String attributeName;

    /**
     * Parsed form of the attributeName attribute; it stays null unless fromNode finds the
     * attribute named by strings[3] while no context is set.
     */
    protected Attributes2 meta;

    private static final String[] strings;

    static {
        String[] decoded = new String[5];
        int count = 0;
        // strings are stored as length-prefixed segments whose characters are xor-ed with a key;
        // a second block with its own key follows the first one
        String encoded = "";
        int length = encoded.length();
        // Length of the first segment; each later segment length is read from the character right
        // after the previous segment.
        int segmentLength = 37;
        int offset = -1;
        int key = 16;
        boolean secondBlock = false;
        while (true) {
            // offset starts at -1, so this increment lands on index 0 for the first segment and
            // skips past the length character for every later one.
            offset++;
            char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                case 0:
                    mask = 86;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 75;
                    break;
                case 3:
                    mask = 117;
                    break;
                case 4:
                    mask = 1;
                    break;
                case 5:
                    mask = 49;
                    break;
                default:
                    mask = 80;
                    break;
                }
                // The mask cycles with pos % 7 and is combined with the key; for pos 9, 9 % 7 = 2
                // gives mask 75, and 16 ^ 75 = 91 is xor-ed into that char.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += segmentLength) < length) {
                segmentLength = encoded.charAt(offset);
                continue;
            }
            // The end of the first block switches the loop to the second block once; the end of
            // the second block leaves the loop.
            if (secondBlock) {
                break;
            }
            encoded = "";
            length = encoded.length();
            segmentLength = 12;
            offset = -1;
            key = 39;
            secondBlock = true;
        }
        strings = decoded;
        // Both names index into the decoded array, so they can only be assigned after the loop has
        // filled it.
        attributeName = strings[2];
        tagName = strings[1];
    }

    public static AttributedElement fromNode(Node n, int id) throws XmlException {
        // Read once into a local so every branch below works with the same context value.
        final String context = BinaryElement.getContext();
        if (!n.getLocalName().equals(strings[4])) { throw new XmlException(strings[0]); }
        final AttributedElement ret = new AttributedElement();
        ret.setNode(n);
        ret.setIndex(id);
        NamedNodeMap attrs = n.getAttributes();
        // When no context is set, the presence of this attribute decides whether meta is parsed,
        // while the parsed text itself is read from the strings[2] attribute.
        Node firstBadAttribute = attrs.getNamedItem( strings[3]);
        Node source;
        // while a context is set, the text is taken from the attribute and not stored
        if (context != null) {
            source = firstBadAttribute;
        } else {
            if (firstBadAttribute != null) {
                ret.setMeta(Attributes2.parse(attrs.getNamedItem( strings[2]).getNodeValue()));
            }
            source = n;
        }
        // Only the first child is used, so text split across several child nodes contributes just
        // its first part.
        Node textNode = source.getChildNodes().item(0);
        if (context == null) {
            if (textNode != null) {
                ret.setValue(DomSerializer.identity(textNode.getNodeValue()));
                return ret;
            }
        } else {
            pl.com.galmelix.xml.XmlNodeBase.setStrings(new String[1]);
        }
        // Reached when a context is set or the source has no child, so this method never leaves
        // the value unset.
        ret.setValue("");
        return ret;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    public Attributes2 getMeta() { return meta; }

    public void setMeta(Attributes2 meta) { this.meta = meta; }
}
