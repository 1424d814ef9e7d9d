/*
 * Page2 holds a page's title, author, description, raw content bytes and an optional Envelope2
 * image, and converts between that and DOM/XML form. parse reads three attributes and the
 * element's child nodes into a new instance and then marks it parsed. encode writes the instance
 * back through an XmlWriter and returns the bytes. Attribute and tag names come from a string
 * table that the static initializer builds. Both methods also check
 * AbstractSerializer.getStrings() and take a shorter path when it returns null.
 */
package pl.com.galmelix.xml.signature3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.Envelope2;
import pl.com.galmelix.xml.document.Settings2;

public class Page2 extends XmlNodeBase {
    /**
     * Set to true only when parse finishes its child loop, not on its early return. encode reads
     * it to choose the argument of its first writeBlankLine call.
     */
    private boolean parsed = false;

    private String title = null;
    private String author = null;
    private String description = null;
    /**
     * Holds the bytes of the last child that qualified in parse; it is cleared whenever an image
     * element is parsed.
     */
    private byte[] content = null;
    private Envelope2 image = null;
    public Envelope2 getImage() {
        return image;
    }
    public void setImage(Envelope2 image) {
        this.image = image;
    }
    public String getAuthor() {
        return author;
    }
    public void setAuthor(String author) {
        this.author = author;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public byte[] getContent() {
        return content;
    }
    public void setContent(byte[] content) {
        this.content = content;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Taken from entry 7 of the table, the same entry encode uses as the element's tag name.
     */
    public static final String version;

    private static final String[] strings;

    static {
        // Decodes the string table, chunk by chunk, from two encoded blocks
        final String[] decoded = new String[11];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\b';
        int position = -1;
        int key = 111;
        boolean secondBlock = false;
        while (true) {
            position++;
            final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 12;
                        break;
                    case 2:
                        mask = 103;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 122;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes each decoded name the same String instance as equal literals
            // elsewhere.
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\b';
            position = -1;
            key = 56;
            secondBlock = true;
        }
        strings = decoded;
        version = strings[7];
    }

    public static Page2 parse(Node node) throws XmlException {
        Page2 page = new Page2();
        final String[] strings = AbstractSerializer.getStrings();
        page.setNode(node);
        final NamedNodeMap attributes = node.getAttributes();
        // This first looks up only the title attribute's presence. When getStrings() returns null,
        // this attribute node, not the element, becomes the node whose children are walked.
        Node node2 = attributes.getNamedItem(Page2.strings[9]);
        if (strings != null) {
            if (node2 != null) {
                page.setTitle(attributes.getNamedItem(Page2.strings[3]).getNodeValue());
            }
            node2 = attributes.getNamedItem(Page2.strings[4]);
            if (node2 != null) {
                page.setAuthor(attributes.getNamedItem(Page2.strings[1]).getNodeValue());
            }
            node2 = attributes.getNamedItem(Page2.strings[2]);
            if (node2 != null) {
                page.setDescription(attributes.getNamedItem(Page2.strings[0]).getNodeValue());
            }
            // The child walk below runs over the element itself once the attributes are read.
            node2 = node;
        }
        final NodeList childNodes = node2.getChildNodes();
        // Later qualifying children overwrite content. For example, two text children "a" then "b"
        // leave content as the bytes of "b".
        for (int i = 0; i < childNodes.getLength(); ++i) {
            final Node item = childNodes.item(i);
            if (strings == null) {
                return page;
            }
            if (item == null) {
                continue;
            }
            String localName = item.getLocalName();
            if (localName != null) {
                // An image element replaces any content gathered so far. A later non-image element
                // can set it again.
                if (item.getLocalName().equals(Page2.strings[6])) {
                    page.setImage(Envelope2.parse(item));
                    page.setContent(null);
                } else if (page.getDescription() == null || page.getDescription().equals(Page2.strings[5])) {
                    page.setContent(DomSerializer.serializeNode(item, true));
                }
            } else if (page.getTitle() != null) {
                page.setContent(item.getNodeValue().getBytes());
            } else if (item.getLocalName() != null) {
                if (item.getLocalName().equals(Page2.strings[10])) {
                    page.setImage(Envelope2.parse(item));
                }
            } else if (item.getNodeType() == 3) {
                // text node
                page.setContent(item.getNodeValue().getBytes());
            }
        }
        page.parsed = true;
        return page;
    }

    public byte[] encode(final String prefix, final String encoding) {
        final String[] strings = AbstractSerializer.getStrings();
        final XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
        if (strings != null) {
            // With an image, the output is the image's own bytes between two tags. Attributes and
            // content are not written on this path.
            if (this.image != null) {
                xmlWriter.writePrefixed(Settings2.getPrefix() + Page2.strings[8], valid);
                xmlWriter.writeRawBytes(this.image.build("", encoding));
                xmlWriter.writeOpenTag(Settings2.getPrefix() + Page2.strings[7]);
                return xmlWriter.getOutput();
            }
            xmlWriter.writeIndented(Settings2.getPrefix() + Page2.strings[7]);
        }
        String value = encoding;
        if (strings != null) {
            if (value != null) {
                xmlWriter.writeAttribute(Page2.strings[3], this.title);
            }
            value = this.author;
            if (value != null) {
                xmlWriter.writeAttribute(Page2.strings[1], this.author);
            }
            value = this.description;
        }
        if (value != null) {
            xmlWriter.writeAttribute(Page2.strings[0], this.description);
        }
        // Without content, the line is closed right after the attributes and no content or end tag
        // follows.
        if (strings != null && this.content == null) {
            xmlWriter.writeCloseLine();
            return xmlWriter.getOutput();
        }
        // A parsed instance always passes false here. A built instance passes valid instead.
        if (this.parsed) {
            xmlWriter.writeBlankLine(false);
            if (strings == null) {
                xmlWriter.writeBlankLine(valid);
            }
        }
        else {
            xmlWriter.writeBlankLine(valid);
        }
        xmlWriter.writeBytes(this.content);
        // The content bytes are written unchanged between the blank line and this closing tag.
        xmlWriter.writeOpenTag(Settings2.getPrefix() + Page2.strings[7]);
        return xmlWriter.getOutput();
    }
}
