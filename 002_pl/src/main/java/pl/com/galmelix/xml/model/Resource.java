/*
 * Models a resource element holding an optional URI attribute, a header child and a content
 * request, and converts it between a DOM node and bytes. A static initializer decodes a private
 * name table and sets the public tag name from it before either method runs. serialize writes the
 * tag start, the URI attribute, the header and content bytes, then calls writeOpenTag with the tag
 * name. parse reads these parts back from a node, delegating the children to XmlChildElement.parse
 * and Request.parse. Both methods branch on whether Envelope.getEncoding() returns a value.
 */
package pl.com.galmelix.xml.model;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.XmlChildElement;

/**
 * Resource element with an optional URI attribute, a header and a content request.
 */
public class Resource extends XmlElement {

    public static String tagName;

    /**
     * header element
     */
    private XmlChildElement header = null;

    /**
     * content request element
     */
    private Request content = null;

    /*
     * resource URI attribute
     */
    private URI uri = null;

    /**
     * Entry 3 is the tag, entry 2 names the URI attribute in both directions, entry 5 is the
     * attribute whose presence parse checks, entry 4 names the header child, and entries 1 and 0
     * frame the parse error message.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        // Each segment of the packed input is cut out by its length, XORed character by character
        // with key ^ mask(j % 7), interned and stored in order; at most 6 segments fit the array.
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 5;
        int position = -1;
        int key = 118;
        boolean lastPart = false;
        while (true) {
            position++;
            // position skips the length character before each cut, and its start at -1 makes the
            // first segment start at 0; the following segment lengths are read from the input
            // itself.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 33;
                        break;
                    case 1:
                        mask = 67;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 27;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 65;
                        break;
                    default:
                        mask = 16;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // After the first part the loop runs once more over a second part with its own first
            // length of 7 and key 20, then stops.
            if (lastPart)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 7;
            position = -1;
            key = 20;
            lastPart = true;
        }
        strings = decoded;
        tagName = strings[3];
    }


    public XmlChildElement getHeader() {
        return header;
    }

    public void setHeader(XmlChildElement header)
    {
        this.header = header;
    }

    public Request getContent() {
        return content;
    }

    public void setContent(Request content) {
        this.content = content;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    /**
     * With an encoding set, writes the tag start, the URI attribute when present, the
     * writeBlankLine call with dirty, the header and content bytes, and then writeOpenTag; header
     * and content are not null-checked, so both must be set first. With no encoding, only the tag
     * start is written.
     */
    public byte[] serialize(String blockPrefix, String encoding)
    {
        String s = Envelope.getEncoding();
        XmlWriter res=new XmlWriter(blockPrefix, encoding);
        res.writeIndented(tagName);
        if (s != null) {
            if (uri != null){
                // toASCIIString percent-encodes any non-ASCII characters, so the attribute value
                // is plain ASCII.
                res.writeAttribute(strings[2], uri.toASCIIString());
            }
            res.writeBlankLine(dirty);

            res.writeRawBytes(header.toBytes(blockPrefix + "", encoding));
            res.writeRawBytes(content.serialize(blockPrefix + "", encoding));

            res.writeOpenTag(tagName);
        }

        return res.getOutput();
    }

    /**
     * Records the node, reads the URI attribute, then scans the children for the header and the
     * content request. Any exception, including URISyntaxException from a malformed URI value, is
     * rethrown as an XmlException built from entries 1 and 0 around the tag name.
     */
    public static Resource parse(Node node)
            throws XmlException
    {
        String s = Envelope.getEncoding();
        try {
            Resource result=new Resource();
            result.setNode(node);

            NamedNodeMap ns = node.getAttributes();
            // The URI is read from the attribute named by entry 2 only when the attribute named by
            // entry 5 is present.
            Node n = ns.getNamedItem(strings[5]);
            Node parent = n;
            if (s != null) {
                if (n != null)
                    result.setUri(new URI(ns.getNamedItem(strings[2]).getNodeValue()));
                parent = node;
            }

            NodeList sat=parent.getChildNodes();
            int i = 0;
            do {
                if (i >= sat.getLength())
                    return result;

                // Nodes without a local name leave the block early but still advance i. A child
                // named by entry 4 becomes the header and one named Request.elementName the
                // content; a later match replaces an earlier one.
                processing: {
                    String u = sat.item(i).getLocalName();
                    if (s != null) {
                        if (u == null)
                            break processing;
                        u = sat.item(i).getLocalName();
                    }

                    boolean matches = u.equals(strings[4]);
                    if (s != null) {
                        if (matches) {
                            XmlChildElement hx = XmlChildElement.parse(sat.item(i));
                            result.setHeader(hx);
                            break processing;
                        }
                        matches = sat.item(i).getLocalName().equals(Request.elementName);
                    }

                    if (matches)
                        result.setContent(Request.parse(sat.item(i)));
                }
                i++;
            } while (s != null);
            return result;
        } catch (Exception e) {
            throw new XmlException(strings[1] + tagName + strings[0]);
        }
    }

}
