/*
 * Holds a composite element made of a header, an optional footer and an optional body, read from
 * and written to XML. fromNode scans the DOM children, routes each by local name to the matching
 * part's own fromNode and stores the result. encode writes a start marker, then the header, footer
 * and body bytes in that order, then the tag string also published as tagName, passing the same
 * uri and prefix to every part. Both methods index the six-entry string table built in the static
 * block.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ContainerElement extends XmlNodeBase {
    public static final String tagName;
    /**
     * Required by encode, which calls toBytes on it without a null check; footer and body may stay
     * null.
     */
    private ElementKind header;
    private FooterSection footer;
    private BodySection body;
    private static final String[] strings;

    public FooterSection getFooter() {
        return this.footer;
    }

    public void setFooter(final FooterSection footer) {
        this.footer = footer;
    }

    public BodySection getBody() {
        return this.body;
    }

    public void setBody(final BodySection body) {
        this.body = body;
    }

    public ElementKind getHeader() {
        return this.header;
    }

    public void setHeader(final ElementKind header) {
        this.header = header;
    }

    public ContainerElement() {
        this.header = null;
        this.footer = null;
        this.body = null;
    }

    public byte[] encode(final String uri, final String prefix) {
        final String[] defaults = Defaults.getFlags();
        final XmlWriter xmlWriter = new XmlWriter(uri, prefix);
        // The start marker uses the fourth table string together with the inherited valid value,
        // before any part bytes are written.
        xmlWriter.writePrefixed(ContainerElement.strings[3], valid);
        xmlWriter.writeRawBytes(this.header.toBytes(uri + "", prefix));
        // The footer is written only when Defaults.getFlags() returns null, while the body depends
        // only on being non-null.
        if (defaults == null && this.footer != null) {
            xmlWriter.writeRawBytes(this.footer.toBytes(uri + "", prefix));
        }
        if (this.body != null) {
            xmlWriter.writeRawBytes(this.body.toBytes(uri + "", prefix));
        }
        xmlWriter.writeOpenTag(ContainerElement.strings[2]);
        return xmlWriter.getOutput();
    }

    public static ContainerElement fromNode(final Node node) throws XmlException {
        final ContainerElement containerElement = new ContainerElement();
        containerElement.setNode(node);
        final String[] defaults = Defaults.getFlags();
        final NodeList childNodes = node.getChildNodes();
        // Children that match no part are skipped, and a repeated child of the same kind
        // overwrites the earlier one because its setter runs again.
        for (int i = 0; i < childNodes.getLength(); ++i) {
            if (defaults != null) {
                break;
            }
            final String localName = childNodes.item(i).getLocalName();
            // Text, comment and other non-element nodes have no local name and are skipped here.
            if (localName == null) {
                continue;
            }
            if (localName.equals(ContainerElement.strings[0])) {
                containerElement.setHeader(ElementKind.fromNode(childNodes.item(i)));
            }
            else if (childNodes.item(i).getLocalName().equals(ContainerElement.strings[4])) {
                containerElement.setFooter(FooterSection.fromNode(childNodes.item(i)));
            }
            else if (childNodes.item(i).getLocalName().equals(ContainerElement.strings[5])) {
                containerElement.setBody(BodySection.fromNode(childNodes.item(i)));
            }
        }
        // Only an element with no children at all is rejected; children that match nothing still
        // yield an element whose three parts are null.
        if (childNodes.getLength() == 0) {
            throw new XmlException(ContainerElement.strings[1]);
        }
        return containerElement;
    }

    static {
        // Decodes the string table, which is stored as two encoded parts with different keys
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 15;
        int index = -1;
        // The first part uses key 38 with an initial chunk length of 15; the second part switches
        // to key 29 and 13.
        int key = 38;
        boolean secondPart = false;
        while (true) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 16;
                        break;
                    case 1:
                        mask = 127;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 79;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < length) {
                chunkLength = encoded.charAt(index);
            } else if (!secondPart) {
                encoded = "";
                length = encoded.length();
                chunkLength = 13;
                index = -1;
                key = 29;
                secondPart = true;
            } else {
                break;
            }
        }
        strings = decoded;
        tagName = ContainerElement.strings[2];
    }
}
