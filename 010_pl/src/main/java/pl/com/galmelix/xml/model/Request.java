/*
 * Models one request element with an optional URI and four optional parts: header, body, footer
 * and footnote. fromNode reads the URI from attributes and passes each named child to the fromNode
 * of its type. encode writes the start tag, the URI attribute and the raw content, then appends
 * the bytes each non-null part encodes, in that order. Both methods act differently when
 * Registry.getElements returns non-null, and all tag and attribute names come from NAMES, filled
 * once at class load.
 */
package pl.com.galmelix.xml.model;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Request extends XmlNodeBase {

    public static final String LABEL;

    private ContentReference header = null;
    private Body body = null;

    private Footer footer = null;
    private ContentType footnote = null;

    private URI uri = null;

    public ContentReference getHeader() {
        return header;
    }

    public void setHeader(ContentReference header) {
        this.header = header;
    }

    public ContentType getFootnote() {
        return footnote;
    }

    public void setFootnote(ContentType footnote) {
        this.footnote = footnote;
    }

    public Footer getFooter() {
        return footer;
    }

    public void setFooter(Footer footer) {
        this.footer = footer;
    }

    public BodyElement getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    /**
     * Holds ten decoded strings: 0 and 7 are the tag names encode writes, 2 is the URI attribute,
     * 6 is the attribute that gates URI reading, 3 and 5 are used to rewrite the URI, and 1, 9, 4
     * and 8 name the header, body, footer and footnote children.
     */
    private static final String[] NAMES;

    /*
     * Decodes the element and attribute names
     */
    static {
        String[] CHARS = new String[10];
        int len = 0;

        String value = "";
        int valueLength = "".length();
        char symbol = '\u0010';
        int index = -1;
        int key = 56;
        boolean lastPass = false;

        while (true) {
            index++;
            // Chunks are cut by length just as in Container, each char is XORed with key and a
            // seven-entry position mask, and the second block is read after the first.
            char[] message = value.substring(index, index + symbol).toCharArray();
            int i = 0;
            do {
                message[i] = (char) (message[i] ^ (key ^ (i % 7 == 0 ? 6 : i % 7 == 1 ? 54 : i % 7 == 2 ? 103 : i % 7 == 3 ? 13 : i % 7 == 4 ? 17 : i % 7 == 5 ? 53 : 84)));
                i++;
            } while (i < message.length);
            CHARS[len++] = new String(message).intern();

            if ((index += symbol) < valueLength) {
                symbol = value.charAt(index);
                continue;
            }
            if (lastPass) {
                break;
            }
            // second encoded block
            lastPass = true;
            value = "";
            valueLength = "".length();
            symbol = '\b';
            index = -1;
            key = 29;
        }

        NAMES = CHARS;
        LABEL = NAMES[7];
    }

    /**
     * Encode context instance to byte[]
     */
    public byte[] encode(String nsLabel, String nsUrn, String nsHeader) {
        String d = nsLabel;

        XmlWriter xw = new XmlWriter(nsUrn, nsHeader);
        xw.writeIndented(d + NAMES[0]);
        XmlElement[] elements = Registry.getElements();
        // uri must be set before encode is called, since a null uri makes toASCIIString throw
        // NullPointerException.
        xw.writeAttribute(NAMES[2], uri.toASCIIString().replace("", NAMES[5]));
        xw.writeRawBytes(rawContent);

        // header, body and footer are only written when the registry returns no elements
        if (elements == null) {
            if (header != null) {
                xw.writeRawBytes(header.encode(nsLabel, nsUrn + "", nsHeader));
            }

            if (body != null) {
                xw.writeRawBytes(body.encode(nsLabel, nsUrn + "", nsHeader));
            }

            if (footer != null) {
                xw.writeRawBytes(footer.encode(nsLabel, nsUrn + "", nsHeader));
            }
        }

        // The footnote is written last, whatever the registry returns.
        if (footnote != null) {
            xw.writeRawBytes(footnote.encode(nsLabel, nsUrn + "", nsHeader));
        }

        xw.writeOpenTag(d + NAMES[7]);

        return xw.getOutput();
    }

    /**
     * Parse a DOM node into an element wrapper
     */
    public static Request fromNode(Node node, int version) throws XmlException {
        Request e = new Request();
        XmlElement[] elements = Registry.getElements();
        e.setNode(node);
        e.setIndex(version);

        NamedNodeMap attrs = node.getAttributes();
        Node n = attrs.getNamedItem(NAMES[6]);

        // children are read from the attribute node when the registry returns elements
        Node parent = n;
        if (elements == null) {
            if (n != null) {
                // When the NAMES[6] attribute exists, the NAMES[2] attribute must exist too, or
                // getNamedItem returns null and getNodeValue throws.
                String uriStr = attrs.getNamedItem(NAMES[2]).getNodeValue();

                // Only when the value contains NAMES[3] is every NAMES[5] removed before parsing.
                if (uriStr.contains(NAMES[3])) {
                    uriStr = uriStr.replace(NAMES[5], "");
                }

                try {
                    e.setUri(new URI(uriStr));
                } catch (URISyntaxException e1) {
                    try {
                        // The single-string constructor rejects illegal characters; this fallback
                        // treats the whole text as a path and quotes them, so "a b" becomes
                        // "a%20b". A second failure is wrapped in XmlException.
                        e.setUri(new URI(null, null, uriStr, null));
                    } catch (URISyntaxException e2) {
                        throw new XmlException(e2.getMessage(), e2);
                    }
                }
            }
            // With a null registry result, children are read from the element itself rather than
            // from the attribute node.
            parent = node;
        }

        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            String name = nodes.item(i).getLocalName();

            if (elements == null && name == null) {
                continue;
            }

            // Each child is tested against all four names in turn, and a later child of the same
            // kind overwrites an earlier one.
            boolean matches = name.equals(NAMES[1]);
            if (elements == null) {
                if (matches) {
                    e.setHeader(ContentReference.fromNode(
                            nodes.item(i), version));
                }

                matches = nodes.item(i).getLocalName().equals(NAMES[9]);
                if (matches) {
                    e.setBody(Body.fromNode(
                            nodes.item(i), version));
                }

                matches = nodes.item(i).getLocalName().equals(NAMES[4]);
                if (matches) {
                    e.setFooter(Footer.fromNode(
                            nodes.item(i), version));
                }

                matches = nodes.item(i).getLocalName().equals(NAMES[8]);
            }

            if (matches) {
                e.setFootnote(ContentType.fromNode(
                        nodes.item(i), version));
            }

            // With a registry result, only the first child is examined and, if it is named
            // NAMES[1], stored as the footnote.
            if (elements != null) {
                break;
            }
        }
        return e;
    }
}
