/*
 * Represents an XML element that ties an Attachment target and a Document2 source together, with
 * an optional URI attribute, and converts it to and from DOM. parse reads the URI when a guard
 * attribute is present and routes the children by local name to Attachment.fromNode or
 * Document2.parse. toBytes writes the tag, the URI, the target bytes and the source bytes, then
 * tagName again via writeOpenTag. Envelope.getRegistry() decides whether those steps run, and
 * names come from the string table built in the static block.
 */
package pl.com.galmelix.xml.element;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.Attachment;

public class Link extends XmlNodeBase {

    private Attachment target = null;
    private Document2 source = null;
    private URI uri = null;

    private static final String[] strings;

    public static String tagName;

    // Decodes the obfuscated string table
    static {
        String[] decoded = new String[6];
        int count = 0;
        String[] sources = { "", "" };
        int[] firstLengths = { 5, 9 };
        int[] keys = { 70, 114 };
        int[] mask = { 31, 54, 79, 61, 2, 54, 119 };
        for (int part = 0; part < sources.length; part++) {
            String source = sources[part];
            int length = firstLengths[part];
            int pos = 0;
            while (true) {
                char[] chars = source.substring(pos, pos + length).toCharArray();
                for (int l = 0; l < chars.length; l++) {
                    chars[l] = (char) (chars[l] ^ (keys[part] ^ mask[l % 7]));
                }
                decoded[count++] = new String(chars).intern();
                pos += length;
                if (pos >= source.length()) {
                    break;
                }
                length = source.charAt(pos);
                pos++;
            }
        }
        strings = decoded;

        // tagName is slot 4. Slot 2 names the URI attribute, slot 1 the guard attribute and slot 3
        // the target child, and slots 5 and 0 surround the error message.
        tagName = strings[4];
    }

    public Attachment getTarget() {
        return target;
    }

    public void setTarget(Attachment as) {
        this.target = as;
    }

    public Document2 getSource() {
        return source;
    }

    public void setSource(Document2 object) {
        this.source = object;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public byte[] toBytes(String indent, String eol) {
        XmlNodeBase[] ensembles = Envelope.getRegistry();
        XmlWriter writer = new XmlWriter(indent, eol);
        writer.writeIndented(tagName);
        // Without a registry only the writeIndented output is emitted; every other step, including
        // writeOpenTag, sits inside this block.
        if (ensembles != null) {
            if (uri != null) {
                // toASCIIString percent-encodes any non-ASCII characters, so the attribute value
                // is plain ASCII.
                writer.writeAttribute(strings[2], uri.toASCIIString());
            }
            writer.writeBlankLine(valid);
            // target and source are serialized with no null checks, so both must be set before
            // toBytes is called.
            writer.writeRawBytes(target.serialize(indent + "", eol));
            writer.writeRawBytes(source.serialize(indent + "", eol));
            writer.writeOpenTag(tagName);
        }
        return writer.getOutput();
    }

    public static Link parse(Node node) throws XmlException {
        XmlNodeBase[] envelopes = Envelope.getRegistry();
        try {
            Link link = new Link();
            link.setNode(node);
            NamedNodeMap attrs = node.getAttributes();
            Node node_ = attrs.getNamedItem(strings[1]);
            Node parent = node_;
            if (envelopes != null) {
                if (node_ != null) {
                    // A malformed value makes new URI throw URISyntaxException, which the catch
                    // below turns into an XmlException.
                    link.setUri(new URI(attrs.getNamedItem(strings[2]).getNodeValue()));
                }
                parent = node;
            }
            NodeList nl = parent.getChildNodes();
            int i = 0;
            do {
                if (i >= nl.getLength()) {
                    return link;
                }
                String localName = nl.item(i).getLocalName();
                // Unnamed nodes (text, comments) are skipped
                if (envelopes == null || localName != null) {
                    boolean matches = localName.equals(strings[3]);
                    if (envelopes != null && matches) {
                        Attachment as = Attachment.fromNode(nl.item(i));
                        link.setTarget(as);
                    } else {
                        if (envelopes != null) {
                            // The target name is tested first; a child matching neither name is
                            // skipped, and a later match replaces an earlier one.
                            matches = nl.item(i).getLocalName().equals(Document2.elementName);
                        }
                        if (matches) {
                            link.setSource(Document2.parse(nl.item(i)));
                        }
                    }
                }
                i += 1;
            } while (envelopes != null);
            return link;
        } catch (Exception e) {
            throw new XmlException(strings[5] + tagName + strings[0]);
        }
    }

}
