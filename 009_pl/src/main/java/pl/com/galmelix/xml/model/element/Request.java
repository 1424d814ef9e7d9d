/*
 * Models a request element that can be parsed from a DOM node and written back out as XML bytes.
 * parse reads optional name and URI attributes and picks header and body children. encodeRequest
 * writes the element through an XmlWriter: its marker, attributes, nested body and header bytes,
 * then writeOpenTag on the same prefixed name. Much of both paths runs only when
 * Attribute2.getFlags() returns nonzero. Every attribute name, element name and error message
 * comes from the strings table, which the static initializer fills before any method can run.
 */
package pl.com.galmelix.xml.model.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Body;
import pl.com.galmelix.xml.message.Header;

public class Request extends XmlElement {

    /**
     * Not final, so any code can reassign it after the static block sets it to strings[3].
     */
    public static String VERSION;
    public static final String NAMESPACE;

    /**
     * All four fields start null, and encoding skips any that are still null.
     */
    private Header header;
    private Body body;
    private URI uri;
    private String name;

    public Request() {
        this.header = null;
        this.body = null;
        this.uri = null;
        this.name = null;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String str) {
        this.name = str;
    }

    public URI getUri() {
        return this.uri;
    }

    public void setUri(final URI uri) {
        this.uri = uri;
    }

    public Body getBody() {
        return this.body;
    }

    public void setBody(final Body body) {
        this.body = body;
    }

    public Header getHeader() {
        return this.header;
    }

    public void setHeader(final Header header) {
        this.header = header;
    }

    /**
     * Uses strings[7] as the element name, so callers only supply the API details.
     */
    public byte[] encode(final String apiName, final String apiVersion, final String serverId) {
        return encodeRequest(apiName, strings[7], apiVersion, serverId);
    }

    public byte[] encodeRequest(final String apiName, final String elementName, final String apiVersion, final String serverId) {
        XmlWriter writer = new XmlWriter(apiVersion, serverId);
        // Read once per call, so every gated step below sees the same flag value.
        int flags = Attribute2.getFlags();
        writer.writeIndented(this.strings[12] + elementName);
        // The attribute name is strings[4] joined with strings[3] minus its last character; for a
        // five-character strings[3] only the first four are used.
        writer.writeAttribute(this.strings[4] + "" + this.strings[3].substring(0, this.strings[3].length() - 1), this.strings[9]);
        if (flags != 0) {
            if (this.getName() != null) {
                writer.writeAttribute(this.strings[1], this.getName());
            }
        }
        if (flags != 0) {
            if (this.getUri() != null) {
                writer.writeAttribute(this.strings[2], this.getUri().toASCIIString());
            }
            // Written whenever the flags are nonzero, even when no URI attribute was written.
            writer.writeBlankLine(true);
        }
        if (flags != 0) {
            if (this.body != null) {
                // The body is written before the header, so body bytes come first in the output.
                writer.writeRawBytes(this.body.encode(apiName, apiVersion + "", serverId));
            }
        }
        if (this.header != null) {
            writer.writeRawBytes(this.header.serialize(apiName, apiVersion + "", serverId));
        }
        // Repeats the prefix and element name from the first write, so both ends of the element
        // match.
        writer.writeOpenTag(this.strings[12] + elementName);
        final byte[] bytes2 = writer.getOutput();
        if (flags == 0) {
            XmlElement.setBaseUri("");
        }
        return bytes2;
    }

    /**
     * The index n is stored on the request and also passed to Header.fromNode and Body.parse.
     */
    public static Request parse(final Node node, final int n) throws XmlException {
        final int flags = Attribute2.getFlags();
        final Request request = new Request();
        request.setNode(node);
        request.setIndex(n);
        final NamedNodeMap attributes = node.getAttributes();
        Node item = attributes.getNamedItem(strings[0]);
        if (flags != 0) {
            if (item != null) {
                request.setName(attributes.getNamedItem(strings[1]).getNodeValue());
            }
            item = attributes.getNamedItem(strings[8]);
        }
        if (flags != 0) {
            if (item != null) {
                try {
                    request.setUri(new URI(attributes.getNamedItem(strings[2]).getNodeValue()));
                }
                catch (URISyntaxException ex) {
                    // Keeps the original exception as the cause, so the bad URI text stays in the
                    // message.
                    throw new XmlException(ex.getMessage(), ex);
                }
            }
            // After the attributes are read, the children come from the element node itself.
            item = node;
        }
        final NodeList childNodes = item.getChildNodes();
        int i = 0;
        while (i < childNodes.getLength()) {
            if (flags == 0) {
                break;
            }
            final String localName = childNodes.item(i).getLocalName();
            if (localName != null) {
                // If several children match, the last one replaces the earlier ones.
                if (localName.equals(strings[5])) {
                    request.setHeader(Header.fromNode(childNodes.item(i), n));
                } else if (localName.equals(strings[6])) {
                    request.setBody(Body.parse(childNodes.item(i), n));
                }
            }
            ++i;
        }
        // Any child, text or whitespace included, counts here, so only an element with no children
        // at all is rejected.
        if (childNodes.getLength() != 0) {
            return request;
        }
        throw new XmlException(strings[11]);
    }

    /**
     * Holds 13 entries, indexed by the methods above and filled once in the static block.
     */
    private static final String[] strings;
    static {
        // Two packed blobs of length-prefixed chunks, each chunk XOR-masked with a per-blob key
        final String[] array = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 2;
        int position = -1;
        int key = 16;
        boolean secondBlob = false;
        while (true) {
            position++;
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 14;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    case 4:
                        mask = 62;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 39;
                        break;
                }
                // The XOR value is the blob key XORed with the position mask; for the first blob
                // at index 0 that is 16 ^ 29 = 13, and for the second blob it is 48 ^ 29 = 45.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Each chunk fills the next slot in order, so chunk order fixes the table indices.
            array[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                // The character after a chunk gives the length of the next chunk.
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlob) {
                break;
            }
            secondBlob = true;
            packed = "";
            packedLength = packed.length();
            // The char '4' has the value 52, which becomes the first chunk length of the second
            // blob.
            chunkLength = '4';
            position = -1;
            key = 48;
        }
        strings = array;
        // Both constants are copied only after the whole table is filled.
        NAMESPACE = strings[10];
        VERSION = strings[3];
    }
}
