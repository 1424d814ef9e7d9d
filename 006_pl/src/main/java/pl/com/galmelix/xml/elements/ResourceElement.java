/*
 * Represents an element with an optional URI attribute, head and body children and an optional
 * footer, and converts between a DOM node and an XML fragment. parse reads the URI attribute, then
 * scans the child elements by local name and hands each one to the matching HeadElement,
 * BodyElement or FooterElement parser with the same index. toBytes writes the opening tag, the URI
 * attribute, head, body, footer and the closing tag in that order. Names come from a seven-entry
 * private string table filled at class load by two decodeStrings calls, the second appending after
 * the first.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ResourceElement extends XmlNodeBase {

    public static final String elementName;
    private URI uri = null;
    private HeadElement head = null;
    private BodyElement body = null;
    private FooterElement footer = null;

    public HeadElement getHead() {
        return head;
    }

    public void setHead(HeadElement head) {
        this.head = head;
    }

    public BodyElement getBody() {
        return body;
    }

    public void setBody(BodyElement body) {
        this.body = body;
    }

    public FooterElement getFooter() {
        return footer;
    }

    public void setFooter(FooterElement footer) {
        this.footer = footer;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public byte[] toBytes(String indent, String newline, String encoding) {
        final XmlWriter writer = new XmlWriter(newline, encoding);
        final int[] flags = Part.getFlags();
        writer.writeIndented(indent + strings[6]);
        // When Part.getFlags() returns null, head and body are written without null checks, so
        // both must be set. With non-null flags only the opening line, the footer and the closing
        // tag are produced.
        if (flags == null) {
            // The URI is written through toASCIIString, so non-ASCII characters come out
            // percent-encoded.
            if (uri != null) writer.writeAttribute(strings[2], uri.toASCIIString());
            writer.writeBlankLine(valid);
            writer.writeRawBytes(head.toBytes(indent, newline + "", encoding));
            writer.writeRawBytes(body.toBytes(indent, newline + "", encoding));
        }
        // footer is optional and is left out when unset.
        if (footer != null) writer.writeRawBytes(footer.toBytes(indent, newline + "", encoding));
        writer.writeOpenTag(indent + strings[1]);
        return writer.getOutput();
    }

    public static ResourceElement parse(Node node, int index) throws XmlException {
        final int[] flags = Part.getFlags();
        final ResourceElement element = new ResourceElement();
        element.setNode(node);
        element.setIndex(index);
        final NamedNodeMap attributes = node.getAttributes();
        final Node uriNode = attributes.getNamedItem(strings[0]);
        final Node n;
        if (flags != null) {
            n = uriNode;
        } else {
            if (uriNode != null) {
                try {
                    element.setUri(new URI(attributes.getNamedItem(strings[2]).getNodeValue()));
                } catch (final URISyntaxException e) {
                    // A malformed URI value is rethrown as XmlException with the same message and
                    // the original exception as its cause, so callers handle only one exception
                    // type.
                    throw new XmlException(e.getMessage(), e);
                }
            }
            n = node;
        }
        final NodeList list = n.getChildNodes();
        // Each child's local name is compared with slot 5 for head, slot 4 for body and slot 3 for
        // footer. A later match overwrites an earlier one, so the last such child wins.
        for (int i = 0; i < list.getLength(); i++) {
            String localName = list.item(i).getLocalName();
            if (flags == null) {
                // Non-element children such as text or comments have a null local name and are
                // skipped before equals could be called on null.
                if (localName == null) continue;
                localName = list.item(i).getLocalName();
            }
            boolean matches = localName.equals(strings[5]);
            if (flags == null) {
                if (matches) element.setHead(HeadElement.parse(list.item(i), index));
                matches = list.item(i).getLocalName().equals(strings[4]);
            }
            if (flags == null) {
                if (matches) element.setBody(BodyElement.parse(list.item(i), index));
                matches = list.item(i).getLocalName().equals(strings[3]);
            }
            if (matches) element.setFooter(FooterElement.parse(list.item(i), index));
            if (flags != null) break;
        }
        return element;
    }


    private static final String[] strings;

    static {
        final String[] ss = new String[7];
        final int count = decodeStrings("", '\003', 9, ss, 0);
        // This call starts at the count returned by the first call, so it fills the slots that
        // remain in the seven-entry array.
        decodeStrings("", '\006', 115, ss, count);
        strings = ss;
        elementName = strings[1];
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
     * The value cycles every seven positions. For example, position 9 gives 9 % 7 = 2 and returns
     * 71. decodeStrings XORs this value with the seed for each char.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 65;
            case 1:
                return 18;
            case 2:
                return 71;
            case 3:
                return 123;
            case 4:
                return 37;
            case 5:
                return 96;
            default:
                return 98;
        }
    }
}
