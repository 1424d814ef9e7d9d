/*
 * Holds an envelope element with an optional URI attribute, a credentials child and a Request
 * body, and converts it between a DOM node and indented bytes. parse walks the node's children and
 * fills the fields through the setters, and serialize writes them back through an XmlWriter. Both
 * read the shared namespace from Message.getNamespace(): null selects the full layout, and any
 * other value selects a reduced one. The static block must run first, because rootName and every
 * attribute and element name come from its strings table.
 */
package pl.com.galmelix.xml.messages;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.XmlChildElement;
import pl.com.galmelix.xml.model.Request;

public class Envelope extends XmlNodeBase {
    /**
     * Root element name, taken from entry 5 of the table; it is public and not final, so other
     * code can read it and could reassign it.
     */
    public static String rootName;

    private URI uri = null;
    private XmlChildElement credentials = null;
    private Request body = null;
    /**
     * Names by position: 0 is the URI attribute, 1 the credentials element, 2 the attribute looked
     * up first in parse, 3 and 4 the text placed around rootName in the parse error, and 5 the
     * root name.
     */
    private static final String[] strings;

    // decodes the element and attribute names used by this class
    static {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int chunkLength = 3;
        int key = 4;
        int position = 0;
        boolean lastPart = false;
        int[] mask = {24, 77, 58, 49, 73, 90, 88};
        // Each pass XORs one chunk of data with key ^ mask[index % 7] and stores the interned
        // result. The char right after a chunk gives the length of the next chunk.
        while (true) {
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < data.length()) {
                chunkLength = data.charAt(position);
                position++;
            } else if (!lastPart) {
                data = "";
                chunkLength = 24;
                key = 33;
                position = 0;
                lastPart = true;
            } else {
                break;
            }
        }
        strings = decoded;
        rootName = strings[5];
    }

    public XmlChildElement getCredentials() {
        return this.credentials;
    }

    public void setCredentials(XmlChildElement credentials) {
        this.credentials = credentials;
    }

    public Request getBody() {
        return this.body;
    }

    public void setBody(Request body) {
        this.body = body;
    }

    public URI getUri() {
        return this.uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    /**
     * Writes rootName through writeIndented first. With a namespace set, that is all that is
     * returned. Without one, it writes the URI attribute if present, a blank line marked by valid,
     * the credentials bytes, the body bytes and a closing rootName tag; credentials and body must
     * be non-null.
     */
    public byte[] serialize(String prefix, String indent) {
        XmlWriter xmlWriter = new XmlWriter(prefix, indent);
        String namespace = Message.getNamespace();
        xmlWriter.writeIndented(rootName);
        if (namespace == null) {
            if (uri != null) {
                xmlWriter.writeAttribute(strings[0], uri.toASCIIString());
            }
            xmlWriter.writeBlankLine(this.valid);
            xmlWriter.writeRawBytes(credentials.toBytes(prefix + "", indent));
            xmlWriter.writeRawBytes(body.serialize(prefix + "", indent));
            xmlWriter.writeOpenTag(rootName);
        }
        return xmlWriter.getOutput();
    }

    /**
     * Builds an Envelope from a DOM element. Any exception raised inside, such as a missing
     * attribute or bad URI syntax, is rethrown as an XmlException whose message is strings[4] +
     * rootName + strings[3].
     */
    public static Envelope parse(Node node) throws XmlException {
        String namespace = Message.getNamespace();
        try {
            Envelope envelope = new Envelope();
            envelope.setNode(node);
            NamedNodeMap attributes = node.getAttributes();
            Node namedItem = attributes.getNamedItem(strings[2]);
            Node parent = namedItem;
            // With no namespace, the presence of the strings[2] attribute decides whether the
            // strings[0] attribute is read as the URI, and children come from node itself. With a
            // namespace, children are read from the strings[2] attribute node, and a missing
            // attribute ends in XmlException.
            if (namespace == null) {
                if (namedItem != null) {
                    envelope.setUri(new URI(attributes.getNamedItem(strings[0]).getNodeValue()));
                }
                parent = node;
            }
            NodeList childNodes = parent.getChildNodes();
            int i = 0;
            // Without a namespace, the loop ends only through the length check. With one, the
            // while condition is false after the first pass and envelope is returned.
            do {
                if (i >= childNodes.getLength()) {
                    return envelope;
                }
                String localName = childNodes.item(i).getLocalName();
                if (namespace != null) {
                    // with a namespace set only the first child is examined
                    if (localName.equals(strings[1])) {
                        envelope.setBody(Request.parse(childNodes.item(i)));
                    }
                } else if (localName != null) {
                    if (localName.equals(strings[1])) {
                        envelope.setCredentials(XmlChildElement.parse(childNodes.item(i)));
                    } else if (childNodes.item(i).getLocalName().equals(Request.elementName)) {
                        envelope.setBody(Request.parse(childNodes.item(i)));
                    }
                }
                i++;
            } while (namespace == null);
            return envelope;
        } catch (Exception e) {
            throw new XmlException(strings[4] + rootName + strings[3]);
        }
    }
}
