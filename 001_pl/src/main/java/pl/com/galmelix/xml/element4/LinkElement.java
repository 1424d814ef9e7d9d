/*
 * Maps an XML element carrying a URI attribute plus a SignatureInfo child and a Body3 child, read
 * from a DOM node by parse and written as bytes by serialize. Attribute and tag names come from a
 * string table decoded once in the static initializer, and tagName is one of its entries. The
 * result of RegistryElement.getRegistry() decides whether the attribute is turned into a URI,
 * which node's children parse walks, and whether serialize writes anything past the opening line.
 */
package pl.com.galmelix.xml.element4;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class LinkElement extends NodeBase {
    public static final String tagName;
    private URI uri = null;
    private SignatureInfo meta = null;
    private Body3 body = null;
    private static final String[] strings;

    // decodes the string table
    static {
        // Six slots, filled in order, one per decoded chunk; a seventh chunk would throw.
        String[] decoded = new String[6];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        int chunkLength = 3;
        int position = -1;
        int key = 61;
        boolean lastSource = false;
        while (true) {
            position++;
            // The chunk starts one past position, which skips the length character that comes
            // before every chunk after the first.
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                // A per-character mask cycles with period seven and is XORed with the pass key, so
                // the same routine both encodes and decodes.
                switch (charIndex % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 67;
                        break;
                    case 4:
                        mask = 62;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 94;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // While characters remain, the next one is the next chunk's length. Once the source is
            // used up, the second source is loaded with key 115 and length 11, and lastSource ends
            // the loop after that pass.
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (lastSource) {
                break;
            }
            source = "";
            sourceLength = "".length();
            chunkLength = 11;
            position = -1;
            key = 115;
            lastSource = true;
        }
        strings = decoded;
        tagName = strings[5];
    }

    public URI getUri() {
        return this.uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public Body3 getBody() {
        return this.body;
    }

    public void setBody(Body3 body) {
        this.body = body;
    }

    public SignatureInfo getMeta() {
        return this.meta;
    }

    public void setMeta(SignatureInfo signatureInfo) {
        this.meta = signatureInfo;
    }

    public byte[] serialize(String prefix, String indent, String encoding) {
        NodeBase[] registry = RegistryElement.getRegistry();
        // With no registry only the opening line is written and the method returns early.
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        xmlWriter.writeIndented(String.valueOf(prefix) + strings[1]);
        if (registry != null) {
            if (this.uri != null) {
                // toASCIIString percent-encodes any non-ASCII characters as UTF-8, so the written
                // attribute is pure ASCII; a null uri leaves the attribute out.
                xmlWriter.writeAttribute(strings[0], this.uri.toASCIIString());
            }
            xmlWriter.writeBlankLine(this.valid);
            // meta and body are serialized unconditionally on this path and must both be set, or
            // this throws NullPointerException.
            xmlWriter.writeRawBytes(this.meta.serialize(prefix, String.valueOf(indent), encoding));
            xmlWriter.writeRawBytes(this.body.serialize(prefix, String.valueOf(indent), encoding));
            xmlWriter.writeOpenTag(String.valueOf(prefix) + strings[5]);
        }
        return xmlWriter.getOutput();
    }

    public static LinkElement parse(Node node, int index) throws XmlEngineException {
        NodeBase[] registry = RegistryElement.getRegistry();
        LinkElement linkElement = new LinkElement();
        linkElement.setNode(node);
        linkElement.setIndex(index);
        NamedNodeMap attributes = node.getAttributes();
        // The attribute node is looked up before the branch because both paths use it.
        Node namedItem = attributes.getNamedItem(strings[3]);
        Node parent;
        // Without a registry the attribute node itself becomes the node whose children are walked
        // below.
        if (registry == null) {
            parent = namedItem;
        } else {
            if (namedItem != null) {
                try {
                    // A value that is not a valid URI has its URISyntaxException wrapped in
                    // XmlEngineException with the same message and cause; a missing attribute
                    // leaves uri null.
                    linkElement.setUri(new URI(attributes.getNamedItem(strings[3]).getNodeValue()));
                } catch (URISyntaxException e) {
                    throw new XmlEngineException(e.getMessage(), e);
                }
            }
            parent = node;
        }
        NodeList childNodes = parent.getChildNodes();
        int childIndex = 0;
        if (registry == null) {
            // without a registry the children are walked without bounds or null-name checks
            while (true) {
                if (childNodes.item(childIndex).getLocalName().equals(strings[4])) {
                    linkElement.setBody(Body3.parse(childNodes.item(childIndex), index));
                }
                childIndex++;
            }
        }
        // Nodes with a null local name are skipped, and a repeated child overwrites the earlier
        // one, so the last SignatureInfo and the last Body3 are kept.
        for (; childIndex < childNodes.getLength(); childIndex++) {
            if (childNodes.item(childIndex).getLocalName() == null) {
                continue;
            }
            if (childNodes.item(childIndex).getLocalName().equals(strings[4])) {
                linkElement.setMeta(SignatureInfo.parse(childNodes.item(childIndex), index));
            }
            if (childNodes.item(childIndex).getLocalName().equals(strings[2])) {
                linkElement.setBody(Body3.parse(childNodes.item(childIndex), index));
            }
        }
        // Children that never appeared leave meta or body null, and serialize then throws when a
        // registry exists.
        return linkElement;
    }
}
