/*
 * Represents a request element with an optional header (a Bundle) and an optional body (a Body2),
 * and converts it to and from XML. fromNode validates the element's local name and hands each
 * recognised child to the nested type's own fromNode. encode goes the other way, concatenating the
 * nested types' serialized bytes inside a writer. Element names come from the string table decoded
 * in the static initializer, and tag4 is the entry both methods use for the request element
 * itself.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Request extends XmlNodeBase
{
    public static final String tag4;
    private Bundle header;
    private Body2 body;
    private static final String[] strings;
    
    public Bundle getHeader() {
        return this.header;
    }
    
    public void setHeader(final Bundle header) {
        this.header = header;
    }
    
    public Body2 getBody() {
        return this.body;
    }
    
    public void setBody(final Body2 body) {
        this.body = body;
    }
    
    public static Request fromNode(final Node node) throws Exception {
        try {
            // A null registry selects the reduced path below, where only the first child is
            // considered and no header is ever set.
            final XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
            if (!node.getLocalName().equals(Request.strings[0])) {
                throw new XmlException(Request.strings[4]);
            }
            final Request request = new Request();
            request.setNode(node);
            final NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                final Node child = childNodes.item(i);
                final String localName = child.getLocalName();
                // Without configuration nodes only the first child is read
                if (nodes == null) {
                    if (localName.equals(Request.strings[3])) {
                        request.setBody(Body2.fromNode(child));
                    }
                    break;
                }
                // Nodes without a local name, such as text between elements, are skipped.
                if (localName == null) {
                    continue;
                }
                // With a registry, table entry 3 maps to the header and entry 2 to the body. A
                // repeated element replaces the earlier parse, and an exception from a nested
                // fromNode passes out unchanged through wrap.
                if (localName.equals(Request.strings[3])) {
                    request.setHeader(Bundle.fromNode(child));
                }
                else if (localName.equals(Request.strings[2])) {
                    request.setBody(Body2.fromNode(child));
                }
            }
            return request;
        }
        catch (Exception ex) {
            throw wrap(ex);
        }
    }
    
    public byte[] encode(final String prefix, final String encoding) {
        // Each call builds a fresh writer, so the returned array holds only this request's bytes.
        // The header and body are serialized with the same prefix and encoding, so their raw bytes
        // can be spliced in directly.
        final XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
        final XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
        xmlWriter.writePrefixed(Request.strings[1], valid);
        Request request = this;
        // The header is written only when the registry is non-null and a header is set, while the
        // body needs only to be non-null. Header bytes always precede body bytes.
        if (nodes != null) {
            if (request.header != null) {
                xmlWriter.writeRawBytes(this.header.serialize(prefix, encoding));
            }
            request = this;
        }
        if (request.body != null) {
            xmlWriter.writeRawBytes(this.body.encode(prefix, encoding));
        }
        // The element named by entry 0, the same name fromNode requires, is written after the
        // nested content.
        xmlWriter.writeOpenTag(Request.strings[0]);
        return xmlWriter.getOutput();
    }
    
    private static Exception wrap(final Exception ex) {
        return ex;
    }
    
    static {
        // Decodes the class's string table
        final String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int segmentLength = '\u0014';
        int position = -1;
        int key = 85;
        boolean lastPass = false;
        while (true) {
            position++;
            final char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                // Segments start at length 20 with key 85. The mask is picked by index % 7; index
                // 3 gives mask 73, and 85 ^ 73 = 28 is XORed into that character.
                switch (index % 7) {
                    case 0: {
                        mask = 126;
                        break;
                    }
                    case 1: {
                        mask = 19;
                        break;
                    }
                    case 2: {
                        mask = 81;
                        break;
                    }
                    case 3: {
                        mask = 73;
                        break;
                    }
                    case 4: {
                        mask = 93;
                        break;
                    }
                    case 5: {
                        mask = 96;
                        break;
                    }
                    default: {
                        mask = 81;
                        break;
                    }
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // A following character gives the next segment length. Once the text is exhausted, one
            // more pass runs with key 75 and length 10, and then the five entries are published.
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (lastPass) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = '\n';
            position = -1;
            key = 75;
            lastPass = true;
        }
        strings = decoded;
        // tag4 shares entry 0 with the name check in fromNode and the element written last in
        // encode, so the three always agree.
        tag4 = Request.strings[0];
    }
}
