/*
 * Models an XML container element with an optional title and URI attribute and optional header
 * (Item) and layout (XmlEntry) children. encode writes the start tag and its attributes, appends
 * the children's own encoded bytes, and finishes with a second tag call on the same qualified
 * name. parse reads the attributes, then walks the element's child nodes and hands each recognised
 * child to Item.parse or XmlEntry.parse by local name. Tag and attribute names come from KEYS,
 * which the static block fills, and most steps in both methods run only when Config.getFlags() is
 * non-null.
 */
package pl.com.galmelix.xml.parts;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element5.Item;
import pl.com.galmelix.xml.element5.XmlEntry;

public class Container extends XmlNodeBase {
    /**
     * ELEMENT and PREFIX are assigned at the end of the static initializer; PREFIX is not final,
     * so other code may reassign it.
     */
    public static final String ELEMENT;
    public static String PREFIX;
    private XmlEntry layout = null;
    private Item header = null;
    private URI uri = null;
    private String title = null;
    private static final String[] KEYS = new String[13];

    public Container() {
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public URI getUri() {
        return this.uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public Item getHeader() {
        return this.header;
    }

    public void setHeader(Item header) {
        this.header = header;
    }

    public XmlEntry getLayout() {
        return this.layout;
    }

    public void setLayout(XmlEntry layout) {
        this.layout = layout;
    }

    /**
     * Uses KEYS[12] as the default tag name.
     */
    public byte[] encode(String ind, String indentStep, String encoding) {
        return encode(ind, KEYS[12], indentStep, encoding);
    }

    public byte[] encode(String ind, String tag, String indentStep, String encoding) {
        XmlWriter out = new XmlWriter(indentStep, encoding);
        // The same prefix is put before the tag for both the start tag and the closing
        // writeOpenTag call, so the two names match.
        String tagPrefix = KEYS[5];
        String[] guard = Config.getFlags();
        out.writeIndented(tagPrefix + tag);
        // The attribute name joins KEYS[11] with KEYS[5] minus its last character; for example, a
        // five-character KEYS[5] contributes its first four.
        out.writeAttribute(KEYS[11] + KEYS[5].substring(0, KEYS[5].length() - 1), KEYS[7]);
        if (guard != null) {
            if (getTitle() != null) {
                out.writeAttribute(KEYS[9], getTitle());
            }
        }
        if (guard != null) {
            if (getUri() != null) {
                out.writeAttribute(KEYS[3], getUri().toASCIIString());
            }
            // The blank line comes after the attributes and only when flags are present.
            out.writeBlankLine(true);
        }
        if (guard != null) {
            if (this.header != null) {
                // Children are encoded with the same indent and step; indentStep + "" yields a
                // string with the same content.
                out.writeRawBytes(this.header.toBytes(ind, indentStep + "", encoding));
            }
        }
        if (this.layout != null) {
            out.writeRawBytes(this.layout.encode(ind, indentStep + "", encoding));
        }
        out.writeOpenTag(tagPrefix + tag);
        byte[] bytes = out.getOutput();
        // The output is captured first, so replacing the base registry with an empty four-slot
        // array does not change the returned bytes.
        if (guard == null) {
            XmlNodeBase.setRegistry(new XmlNodeBase[4]);
        }
        return bytes;
    }

    public static Container parse(Node node, int index) throws XmlException {
        Container container = new Container();
        String[] guard = Config.getFlags();
        container.setNode(node);
        container.setIndex(index);
        NamedNodeMap attr = node.getAttributes();
        // name is reused: it starts as an attribute node and, with flags present, is reassigned to
        // another attribute and then to the element itself, so the children read below are the
        // element's.
        Node name = attr.getNamedItem(KEYS[2]);
        if (guard != null) {
            if (name != null) {
                container.setTitle(attr.getNamedItem(KEYS[9]).getNodeValue());
            }
            name = attr.getNamedItem(KEYS[8]);
        }
        if (guard != null) {
            if (name != null) {
                try {
                    // A malformed URI surfaces as an XmlException that keeps the original message
                    // and cause.
                    container.setUri(new URI(attr.getNamedItem(KEYS[3]).getNodeValue()));
                } catch (URISyntaxException e) {
                    throw new XmlException(e.getMessage(), e);
                }
            }
            name = node;
        }
        NodeList children = name.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // With null flags, the loop stops before handling any child.
            if (guard == null) {
                break;
            }
            String localName = children.item(i).getLocalName();
            // getLocalName gives null for text and other non-element nodes, so they are skipped.
            if (localName == null) {
                continue;
            }
            // A later matching child replaces an earlier one, so the last layout and the last
            // header win.
            if (localName.equals(KEYS[0])) {
                container.setLayout(XmlEntry.parse(children.item(i), index));
            } else if (children.item(i).getLocalName().equals(KEYS[10])) {
                container.setHeader(Item.parse(children.item(i), index));
            }
        }
        // A node with no child nodes at all, whitespace text included, is rejected with the
        // message in KEYS[4].
        if (children.getLength() == 0) {
            throw new XmlException(KEYS[4]);
        }
        return container;
    }

    static {
        // Keys are stored as length-prefixed chunks in two parts, each XOR-ed with its own salt
        int count = 0;
        String data = "";
        // The same scheme as in Attachment with different constants; with salt 89, position 0 is
        // XORed with 89 ^ 118 = 47.
        int chunkLength = 16;
        int salt = 89;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 120;
                        break;
                    case 2:
                        mask = 84;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 97;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (salt ^ mask));
                j++;
            } while (j < chars.length);
            KEYS[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < data.length()) {
                chunkLength = data.charAt(pos);
            } else if (salt == 89) {
                data = "";
                chunkLength = 5;
                salt = 117;
                pos = -1;
            } else {
                break;
            }
        }
        // ELEMENT and PREFIX read KEYS only after both passes have filled all thirteen slots.
        ELEMENT = KEYS[6];
        PREFIX = KEYS[1];
    }

    private static Exception passThrough(Exception newX) {
        return newX;
    }
}
