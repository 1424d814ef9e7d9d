/*
 * Maps an XML element that holds up to four kinds of child element to and from a DOM node.
 * fromNode walks the node's children and builds each recognised one through its own type's
 * fromNode. It stores each result in the matching typed field and also appends it to a fixed
 * four-slot array in document order. toBytes writes an enclosing element around the bytes of each
 * non-null array entry, in that same order. The typed setters change only the fields and never the
 * array, so they have no effect on what toBytes emits.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ContentGroup extends XmlElement {
    private BodyPart bodyPart = null;
    private HeaderPart headerPart = null;
    private ListItem listItem = null;
    private FooterPart footerPart = null;
    /**
     * Slots are filled from index 0 up by fromNode. toBytes skips null slots, so a group built
     * only through the setters serialises with no children.
     */
    private final Object[] children = new Object[4];
    /**
     * Filled once in the static block. toBytes uses indexes 4 and 0 for the enclosing tags, index
     * 1 is the message for a node with no children, and fromNode matches local names against
     * indexes 2, 3, 5 and 6.
     */
    private static final String[] strings;
    public final static String elementName;

    // Decodes the obfuscated string table from two packed segments.
    static {
        final String[] array = new String[7];
        int count = 0;
        final String[] packed = { "", "" };
        final char[] firstLengths = { '\u0013', '\r' };
        final int[] keys = { 26, 114 };
        final int[] mask = { 55, 6, 4, 18, 59, 124, 10 };
        // Each segment holds a run of chunks. The first chunk's length comes from firstLengths,
        // and every later chunk is preceded by one char that gives its length.
        for (int part = 0; part < packed.length; part++) {
            final String source = packed[part];
            int chunkLength = firstLengths[part];
            int position = -1;
            while (true) {
                position++;
                final char[] chars = source.substring(position, position + chunkLength).toCharArray();
                int index = 0;
                do {
                    // Each char is XORed with the segment's key combined with a mask entry that
                    // cycles every seven chars.
                    chars[index] = (char) (chars[index] ^ (keys[part] ^ mask[index % 7]));
                    index++;
                } while (index < chars.length);
                // Results are numbered in the order they are decoded, so the second segment's
                // strings follow straight on from the first's.
                array[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= source.length()) {
                    break;
                }
                chunkLength = source.charAt(position);
            }
        }
        elementName = array[0];
        strings = array;
    }

    /**
     * Returns the live array, not a copy, so writes through it change what toBytes emits.
     */
    public Object[] getChildren() {
        return this.children;
    }

    public ListItem getListItem() {
        return this.listItem;
    }

    public void setListItem(final ListItem listItem) {
        this.listItem = listItem;
    }

    public BodyPart getBodyPart() {
        return this.bodyPart;
    }

    public void setBodyPart(final BodyPart bodyPart) {
        this.bodyPart = bodyPart;
    }

    public FooterPart getFooterPart() {
        return this.footerPart;
    }

    public void setFooterPart(final FooterPart footerPart) {
        this.footerPart = footerPart;
    }

    public HeaderPart getHeaderPart() {
        return this.headerPart;
    }

    public void setHeaderPart(final HeaderPart headerPart) {
        this.headerPart = headerPart;
    }

    @Override
    public byte[] toBytes(final String prefix, final String namespace) {
        final XmlWriter writer = new XmlWriter(prefix, namespace);
        writer.startElement(ContentGroup.strings[4], valid);
        // All four slots are visited, so children come out in the order fromNode stored them.
        for (int i = 0; i < this.children.length; i++) {
            final Object child = this.children[i];
            if (child == null) {
                continue;
            }
            // Classes are matched by exact name, so an instance of a subclass of these four types
            // matches no branch and is left out of the output.
            if (child.getClass().getName().equals(BodyPart.class.getName())) {
                writer.append(((BodyPart) this.children[i]).toBytes(prefix, namespace));
            } else if (child.getClass().getName().equals(HeaderPart.class.getName())) {
                writer.append(((HeaderPart) this.children[i]).toBytes(prefix, namespace));
            } else if (child.getClass().getName().equals(ListItem.class.getName())) {
                writer.append(((ListItem) this.children[i]).toBytes(prefix, namespace));
            } else if (child.getClass().getName().equals(FooterPart.class.getName())) {
                writer.append(((FooterPart) this.children[i]).toBytes(prefix, namespace));
            }
        }
        writer.endElement(ContentGroup.strings[0]);
        return writer.getOutput();
    }

    public static ContentGroup fromNode(final Node node) throws XmlException {
        final ContentGroup contentGroup = new ContentGroup();
        contentGroup.setNode(node);
        final NodeList childNodes = node.getChildNodes();
        int count = 0;
        // getLocalName gives null for text, comment and similar nodes, so those are skipped. A
        // repeated kind replaces the typed field but still takes a further array slot.
        for (int i = 0; i < childNodes.getLength(); i++) {
            final String localName = childNodes.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(ContentGroup.strings[2])) {
                final ListItem listItem = ListItem.fromNode(childNodes.item(i));
                contentGroup.setListItem(listItem);
                contentGroup.children[count] = listItem;
                count++;
            } else if (localName.equals(ContentGroup.strings[5])) {
                final FooterPart footerPart = FooterPart.fromNode(childNodes.item(i));
                contentGroup.setFooterPart(footerPart);
                contentGroup.children[count] = footerPart;
                count++;
            } else if (localName.equals(ContentGroup.strings[6])) {
                final HeaderPart headerPart = HeaderPart.fromNode(childNodes.item(i));
                contentGroup.setHeaderPart(headerPart);
                contentGroup.children[count] = headerPart;
                count++;
            } else if (localName.equals(ContentGroup.strings[3])) {
                final BodyPart bodyPart = BodyPart.fromNode(childNodes.item(i));
                contentGroup.setBodyPart(bodyPart);
                contentGroup.children[count] = bodyPart;
                count++;
            }
        }
        // This test runs after the scan and looks at the raw child count. A node whose children
        // are only whitespace text or unrecognised elements therefore passes and yields an empty
        // group.
        if (childNodes.getLength() == 0) {
            throw new XmlException(ContentGroup.strings[1]);
        }
        return contentGroup;
    }
}
