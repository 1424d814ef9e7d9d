/*
 * Maps an XML element with an optional URI attribute, a content child and a trailer child to a
 * LinkElement and back. fromNode reads a DOM node into a new instance, and serialize writes the
 * instance out as bytes through an XmlWriter. Every tag and attribute name comes from a private
 * string table that the first static block fills at class load, and the last static block then
 * takes elementName from it. Both methods read Part.getFlags() first, and the full read or write
 * path runs only when it returns null.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature3.ElementSerializer;
import pl.com.galmelix.xml.base.Content;
import pl.com.galmelix.xml.base.BaseElement;

public class LinkElement extends BaseElement {
    /**
     * The tag name, taken from entry 0 of the table; Java runs static blocks in textual order, so
     * this is assigned only after the table is filled.
     */
    public static final String elementName;
    /**
     * Eight names looked up by position: serialize uses entries 0, 1, 3, 5 and 7, and fromNode
     * uses 2, 4 and 6.
     */
    private static final String[] strings;

    // Decodes the class's string table from two encoded blocks.
    static {
        // The size must equal the total number of segments in both blocks, since each pass of the
        // loop stores one entry.
        final String[] values = new String[8];
        int n = 0;
        String s3 = "";
        int length = s3.length();
        // The first segment's length is this constant; after each segment, the character that
        // follows it gives the next segment's length, and the pre-increment at the top of the loop
        // skips that length character.
        int index = '\r';
        int beginIndex = -1;
        int key = 52;
        boolean lastBlock = false;
        while (true) {
            ++beginIndex;
            final char[] array = s3.substring(beginIndex, beginIndex + index).toCharArray();
            int i = 0;
            do {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 84;
                        break;
                    case 5:
                        mask = 16;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                // Each character is XORed with the block key combined with one of seven masks
                // chosen by position modulo 7; for example, at position 0 of the first block the
                // factor is 52 ^ 126 = 74.
                array[i] = (char) (array[i] ^ (key ^ mask));
                ++i;
            } while (i < array.length);
            values[n++] = new String(array).intern();
            if ((beginIndex += index) < length) {
                index = s3.charAt(beginIndex);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Switches to the second block, which has its own first length and key but uses the
            // same seven masks.
            s3 = "";
            length = s3.length();
            index = '\f';
            beginIndex = -1;
            key = 32;
            lastBlock = true;
        }
        strings = values;
    }

    public LinkElement() {
    }

    public byte[] serialize(final String prefix, final String indent, final String encoding) {
        // When flags are non-null, only the prefixed opening name is written and the uri, content
        // and trailer are ignored.
        final int[] flags = Part.getFlags();
        final XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        xmlWriter.writeIndented(prefix + LinkElement.strings[1]);
        if (flags == null) {
            if (this.uri != null) {
                xmlWriter.writeAttribute(LinkElement.strings[3], this.uri.toASCIIString());
            }
            xmlWriter.writeBlankLine(this.valid);
            // Content and trailer are dereferenced without checks, so both must be set before
            // serializing.
            xmlWriter.writeRawBytes(this.content.serialize(LinkElement.strings[7], indent + "", encoding));
            xmlWriter.writeRawBytes(this.trailer.serializeWith(LinkElement.strings[5], indent + "", encoding));
            xmlWriter.writeOpenTag(prefix + LinkElement.strings[0]);
        }
        return xmlWriter.getOutput();
    }

    public static LinkElement fromNode(final Node node, final int index) throws XmlException {
        final int[] flags = Part.getFlags();
        try {
            final LinkElement linkElement = new LinkElement();
            linkElement.setNode(node);
            linkElement.setIndex(index);
            final NamedNodeMap attributes = node.getAttributes();
            // On the null-flags path, this lookup only tests whether the attribute is present, and
            // node2 is then reset so the children are read from the element itself.
            Node node2 = attributes.getNamedItem(LinkElement.strings[2]);
            if (flags == null) {
                if (node2 != null) {
                    // A malformed value makes the URI constructor throw, and the catch below turns
                    // that into an XmlException.
                    linkElement.setUri(new URI(attributes.getNamedItem(LinkElement.strings[2]).getNodeValue()));
                }
                node2 = node;
            }
            final NodeList childNodes = node2.getChildNodes();
            int i = 0;
            while (i < childNodes.getLength()) {
                // Children without a local name, such as text nodes, are skipped on the null-flags
                // path.
                if (childNodes.item(i).getLocalName() != null || flags != null) {
                    // A child named by entry 6 becomes the content and one named by entry 4
                    // becomes the trailer; each further match calls the setter again.
                    boolean matches = childNodes.item(i).getLocalName().equals(LinkElement.strings[6]);
                    if (flags == null) {
                        if (matches) {
                            linkElement.setContent(Content.getNodeText(childNodes.item(i)));
                        }
                        matches = childNodes.item(i).getLocalName().equals(LinkElement.strings[4]);
                    }
                    if (matches) {
                        linkElement.setTrailer(ElementSerializer.fromNode(childNodes.item(i)));
                    }
                }
                ++i;
                // With non-null flags, only the first child is examined.
                if (flags != null) {
                    break;
                }
            }
            return linkElement;
        }
        catch (URISyntaxException ex2) {
            // Callers then handle only XmlException, and the original exception is kept as the
            // cause.
            throw new XmlException(ex2.getMessage(), ex2);
        }
    }

    static {
        elementName = strings[0];
    }
}
