/*
 * Models an element holding a TextElement (outer) and an optional ResourceElement (inner), and
 * converts it both ways. parse builds the element from a DOM node by scanning that node's
 * children, and toBytes writes it back as an XML fragment through XmlWriter. The names that are
 * matched and written come from a private four-entry string table filled at class load by two
 * decodeStrings calls. parse records the DOM node and index on the new element and passes the same
 * index down to ResourceElement.parse.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ContainerElement2 extends XmlNodeBase {

    public static final String elementName;
    private TextElement outer = null;
    private ResourceElement inner = null;

    public ResourceElement getInner() {
        return inner;
    }

    public void setInner(ResourceElement inner) {
        this.inner = inner;
    }

    public TextElement getOuter() {
        return outer;
    }

    public void setOuter(TextElement outer) {
        this.outer = outer;
    }

    public byte[] toBytes(String indent, String newline, String encoding) {
        final int[] flags = Part.getFlags();
        final XmlWriter writer = new XmlWriter(newline, encoding);
        writer.writePrefixed(indent + strings[2], valid);
        // outer is encoded without a null check, so it must be set; inner below is optional and is
        // skipped when null.
        writer.writeRawBytes(outer.encode(newline + "", encoding));
        // With non-null flags the output stops after outer, leaving out inner and the closing tag.
        if (flags != null) return writer.getOutput();
        if (inner != null) writer.writeRawBytes(inner.toBytes(indent, newline + "", encoding));
        writer.writeOpenTag(indent + strings[0]);
        return writer.getOutput();
    }

    /**
     * A child whose local name equals slot 1 becomes outer, and one equal to slot 3 becomes inner.
     * If several children match, the setters overwrite, so the last match wins.
     */
    public static ContainerElement2 parse(Node node, int index) throws XmlException {
        final int[] flags = Part.getFlags();
        final ContainerElement2 element = new ContainerElement2();
        try {
            element.setNode(node);
            element.setIndex(index);
            final NodeList list = node.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                String localName = list.item(i).getLocalName();
                if (flags == null) {
                    // Children with a null local name, such as text nodes, are skipped before
                    // equals is called on the name.
                    if (localName == null) continue;
                    localName = list.item(i).getLocalName();
                }
                boolean matches = localName.equals(strings[1]);
                if (flags == null) {
                    if (matches) element.setOuter(TextElement.parse(list.item(i)));
                    matches = list.item(i).getLocalName().equals(strings[3]);
                }
                if (matches) element.setInner(ResourceElement.parse(list.item(i), index));
                if (flags != null) break;
            }
        } catch (final XmlException e) {
            // passThrough returns the same exception, so an XmlException from TextElement or
            // ResourceElement parsing propagates unchanged.
            throw passThrough(e);
        }
        return element;
    }

    private static XmlException passThrough(XmlException ex) {
        return ex;
    }


    private static final String[] strings;

    static {
        final String[] ss = new String[4];
        // The second call starts at the slot count returned by the first, so the two blocks fill
        // consecutive slots of the same four-entry array.
        final int count = decodeStrings("", '\006', 15, ss, 0);
        decodeStrings("", '\006', 13, ss, count);
        strings = ss;
        elementName = strings[0];
    }

    /**
     * Decodes a block of length-prefixed, XOR-masked constants into {@code target},
     * starting at {@code count}, and returns the next free slot.
     */
    private static int decodeStrings(String data, char firstLength, int seed, String[] target, int count) {
        int position = 0;
        int length = firstLength;
        while (true) {
            final char[] chars = data.substring(position, position + length).toCharArray();
            int k = 0;
            do {
                chars[k] = (char) (chars[k] ^ (seed ^ mask(k)));
                k++;
            } while (k < chars.length);
            target[count++] = new String(chars).intern();
            position += length;
            if (position >= data.length()) {
                return count;
            }
            length = data.charAt(position);
            position++;
        }
    }

    /**
     * Returns a value that repeats every seven positions, so chars 0 and 7 use the same value;
     * decodeStrings XORs it with the seed for each char.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 74;
            case 1:
                return 41;
            case 2:
                return 114;
            case 3:
                return 77;
            case 4:
                return 63;
            case 5:
                return 104;
            default:
                return 125;
        }
    }
}
