/*
 * Represents one XML element that keeps its recognised child elements in typed fields and also, in
 * document order, in a fixed array of four slots. parse builds an instance from a DOM node: it
 * matches each child's local name against a name table built in the static initializer and hands
 * the child to that type's own parser. toBytes then writes the stored children back through an
 * XmlWriter in that same order. Class initialization fills the name table before either method can
 * run.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ContentGroup extends XmlElement {
    public static final String tagName;
    private HeaderPart headerPart = null;
    private ByteResource bodyPart = null;
    private CodeElement contentPart = null;
    private FooterPart footerPart = null;
    /**
     * Filled only by parse, in document order, and read by toBytes; the setters never touch it.
     */
    private Object[] children = new Object[4];
    /**
     * Seven entries: index 1 is the tag name, 0, 2, 3 and 4 are the child names parse matches, 5
     * opens the output and 6 is the error message.
     */
    private static final String[] lookupNames;

    // Builds the lookup name table from the encoded string blocks.
    static {
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Length of the first chunk; after that, the char that follows each chunk gives the next
        // chunk's length.
        char partLength = '\n';
        int pos = -1;
        nextPart:
        while (true) {
            // Key for the first block of chunks; the second block switches to 53 below.
            int key = 72;
            pos++;
            String part = encoded.substring(pos, pos + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int mask;
                    // Position-cycled mask with a period of seven chars, so chars 0 and 7 get the
                    // same mask.
                    switch (index % 7) {
                        case 0:
                            mask = 85;
                            break;
                        case 1:
                            mask = 98;
                            break;
                        case 2:
                            mask = 9;
                            break;
                        case 3:
                            mask = 50;
                            break;
                        case 4:
                            mask = 127;
                            break;
                        case 5:
                            mask = 38;
                            break;
                        default:
                            mask = 4;
                            break;
                    }
                    // Each char is XORed with key ^ mask; for example, key 72 at position 0 gives
                    // mask 85, so that char is XORed with 72 ^ 85 = 29.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);

                String value = new String(chars).intern();
                // mode is -1 while the first block is read and 0 for the second; the table is
                // published only once the second block runs out.
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += partLength) < encodedLength) {
                            partLength = encoded.charAt(pos);
                            break;
                        }
                        lookupNames = decoded;
                        tagName = lookupNames[1];
                        break nextPart;
                    default:
                        decoded[count++] = value;
                        if ((pos += partLength) < encodedLength) {
                            partLength = encoded.charAt(pos);
                            continue nextPart;
                        }
                        // The first block is used up, so reading restarts at the start of the
                        // second block with the new first-chunk length.
                        encoded = "";
                        encodedLength = encoded.length();
                        partLength = '\u0013';
                        pos = -1;
                        break;
                }
                key = 53;
                pos++;
                part = encoded.substring(pos, pos + partLength);
                mode = 0;
            }
        }
    }

    public ContentGroup() {
        super();
    }

    /**
     * Returns the internal array itself, so changes a caller makes to it show up in toBytes
     * output.
     */
    public Object[] getChildren() {
        return children;
    }

    public CodeElement getContentPart() {
        return contentPart;
    }

    /**
     * Updates only the field; toBytes serializes the children array, so a part set here after
     * parse is not written.
     */
    public void setContentPart(CodeElement contentPart) {
        this.contentPart = contentPart;
    }

    public HeaderPart getHeaderPart() {
        return headerPart;
    }

    public void setHeaderPart(HeaderPart headerPart) {
        this.headerPart = headerPart;
    }

    public FooterPart getFooterPart() {
        return footerPart;
    }

    public void setFooterPart(FooterPart footerPart) {
        this.footerPart = footerPart;
    }

    public ByteResource getBodyPart() {
        return bodyPart;
    }

    public void setBodyPart(ByteResource bodyPart) {
        this.bodyPart = bodyPart;
    }

    public byte[] toBytes(String prefix, String charset) {
        XmlWriter writer = new XmlWriter(prefix, charset);

        // The inherited dirty flag goes to the writer along with the opening name.
        writer.writePrefixed(lookupNames[5], dirty);

        for (int index = 0; index < children.length; index += 1) {
            if (children[index] != null) {
                // Matching is on the exact runtime class name, so a subclass instance in a slot is
                // skipped.
                if (children[index].getClass().getName()
                        .equals(HeaderPart.class.getName())) {
                    writer.writeRawBytes(((HeaderPart) children[index]).serialize(prefix, "", charset));
                }
                if (children[index].getClass().getName()
                        .equals(ByteResource.class.getName())) {
                    writer.writeRawBytes(((ByteResource) children[index]).readBytes(prefix, charset));
                }
                if (children[index].getClass().getName()
                        .equals(CodeElement.class.getName())) {
                    writer.writeRawBytes(((CodeElement) children[index]).toBytes(prefix, charset));
                }
                if (children[index].getClass().getName()
                        .equals(FooterPart.class.getName())) {
                    writer.writeRawBytes(((FooterPart) children[index]).serialize(prefix, "", charset));
                }
            }
        }

        // Closes the output with the tag name, the same entry that tagName holds.
        writer.writeOpenTag(lookupNames[1]);
        return writer.getOutput();
    }

    public static ContentGroup parse(Node node)
            throws XmlException {
        ContentGroup group = new ContentGroup();
        group.setNode(node);

        NodeList childNodes = node.getChildNodes();
        // count is the next free slot in children, separate from index, which also passes over
        // text and other unnamed nodes.
        for (int count = 0, index = 0; index < childNodes.getLength(); index += 1) {
            String localName = childNodes.item(index).getLocalName();
            // Text, comment and other nodes without a local name give null here and are skipped.
            if (localName == null) {
                continue;
            }

            if (localName.equals(lookupNames[4])) {
                group.setContentPart(CodeElement.parse(childNodes.item(index)));
                group.children[count++] = group.getContentPart();
            } else if (childNodes.item(index).getLocalName().equals(lookupNames[2])) {
                // The raw position among all child nodes is passed, and that position includes the
                // skipped nodes.
                group.setFooterPart(FooterPart.parse(childNodes.item(index), index));
                group.children[count++] = group.getFooterPart();
            } else if (childNodes.item(index).getLocalName().equals(lookupNames[3])) {
                group.setBodyPart(ByteResource.fromNode(childNodes.item(index)));
                group.children[count++] = group.getBodyPart();
            } else if (childNodes.item(index).getLocalName().equals(lookupNames[0])) {
                group.setHeaderPart(HeaderPart.parse(childNodes.item(index), index));
                group.children[count++] = group.getHeaderPart();
            }
        }

        // Raises the error only when the node has no child nodes at all; a node that has only
        // whitespace or unknown children still returns an empty group.
        if (childNodes.getLength() == 0) {
            throw new XmlException(lookupNames[6]);
        }

        return group;
    }


}
