/*
 * Maps an envelope element between a DOM node and its serialized bytes. parse reads the node's
 * namespace URI, attributes, prefix and children into a new instance, handing the header to
 * Layout.parse and the footer to FooterElement.parse. encode writes the same data back out through
 * an XmlWriter and asks the header and footer for their own bytes. Tag and attribute names are
 * picked by position from a string table that the static initializer fills before any instance
 * exists. Both methods branch on whether Guard.create() returns an array and take a shorter path
 * when it returns null.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

/**
 * XML Envelope parser.
 */
public class Envelope extends XmlNodeHolder {

    /**
     * Holds the same table entry that encode appends to the prefix for its final tag, and is
     * assigned only once the static block has filled the table.
     */
    public static final String marker;

    /**
     * Prefix used for every tag that encode writes. It starts from a table entry, and parse
     * replaces it with the node's prefix, or with an empty string when the node has none.
     */
    private String base = strings[6];
    private String namespace = null;
    private String version = null;
    /**
     * Header and footer stay null until set. encode calls serialize on the header without a null
     * check, so a header must be set before encoding, while a null footer is simply skipped.
     */
    private Layout header = null;
    private FooterElement footer = null;

    /**
     * Index values that parse stores through setIndex and then hands on to Layout.parse for the
     * header.
     */
    public static final int KIND_PLAIN = 0;

    public static final int KIND_SECURE = 1;

    /**
     * Filled once by the static block below. encode and parse select tag and attribute names from
     * it by position.
     */
    private static final String[] strings;

    static {
        // Decodes the string table.
        String[] values = new String[12];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 2;
        int position = -1;
        int key = 35;
        boolean lastPart = false;
        // Each pass takes chunkLength chars after position and XORs each char with key XORed by
        // one of seven masks, chosen by the char's offset modulo 7. It then stores the interned
        // result. The char after a chunk gives the next chunk's length. When the first source runs
        // out, the loop switches once to a second source with a new key and starting length.
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 52;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    case 4:
                        mask = 78;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 39;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            values[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart)
                break;
            encoded = "";
            length = encoded.length();
            chunkLength = 5;
            position = -1;
            key = 37;
            lastPart = true;
        }
        strings = values;
        marker = strings[4];
    }

    public Envelope() {
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Layout getHeader() {
        return header;
    }

    public void setHeader(Layout o) {
        this.header = o;
    }

    public FooterElement getFooter() {
        return footer;
    }

    public void setFooter(FooterElement footer) {
        this.footer = footer;
    }

    /**
     * Output order is opening tag, attributes, a blank line, the header bytes, then the footer
     * bytes and the final tag. The id and type go both to the writer and to the nested
     * serializers.
     */
    public byte[] encode(String id, String type) {
        int[] guard = Guard.create();

        XmlWriter writer = new XmlWriter(id, type);
        writer.writeIndented(base + strings[3]);

        String namespace = strings[10];
        if (guard != null) {
            if (base.length() > 0)
                namespace += "" + base.substring(0, base.length() - 1);

            writer.writeAttribute(
                    namespace,
                    strings[7]);

            if (this.namespace != null)
                writer.writeAttribute(
                        strings[0],
                        this.namespace);

            if (version != null)
                writer.writeAttribute(
                        strings[9],
                        version);
        } else if (base != null) {
            writer.writeAttribute(
                    strings[9],
                    version);
        }
        writer.writeBlankLine(active);

        writer.writeRawBytes(
                header.serialize(base, id + "", type)
        );

        if (guard != null) {
            if (footer != null)
                writer.writeRawBytes(footer.encrypt(base, type));

            writer.writeOpenTag(base + strings[4]);
        }

        byte[] bytes = writer.getOutput();
        // A nonzero checkGuard result resets the guard state with a fresh four-element array once
        // the output is built. The returned bytes are unaffected.
        if (XmlNodeHolder.checkGuard() != 0)
            Guard.set(new int[4]);
        return bytes;
    }

    /**
     * Builds an Envelope from a DOM element. It picks the kind from the namespace URI, reads the
     * optional version and namespace attributes, takes the element prefix as base and parses
     * recognised child elements.
     */
    public static Envelope parse(Node node) throws XmlException {
        int[] guard = Guard.create();

        Envelope result = new Envelope();
        result.setNode(node);

        String namespace = node.getNamespaceURI();
        // A missing namespace URI gives KIND_PLAIN (0). A URI equal to the table entry, ignoring
        // case, gives KIND_SECURE (1). Any other URI falls back to KIND_PLAIN.
        if (guard != null && namespace == null)
            result.setIndex(KIND_PLAIN);
        else if (namespace.equalsIgnoreCase(strings[8]) && guard != null)
            result.setIndex(KIND_SECURE);
        else
            result.setIndex(KIND_PLAIN);

        NamedNodeMap attributes = node.getAttributes();
        Node lang = attributes.getNamedItem(strings[2]);

        if (guard != null) {
            // The presence of one attribute gates reading the value of another. The namespace
            // attribute below follows the same pattern.
            if (lang != null) {
                result.setVersion(
                        attributes.getNamedItem(strings[9]).getNodeValue()
                );
            }

            if (attributes.getNamedItem(strings[1]) != null) {
                result.setNamespace(
                        attributes.getNamedItem(strings[0]).getNodeValue()
                );
            }
            // From here on, the prefix is taken from the element itself rather than from an
            // attribute node.
            lang = node;
        }

        final String _ns = lang.getPrefix();
        // An element written as soap:Envelope has the prefix "soap", which becomes the base. An
        // unprefixed element gives an empty base.
        if (guard != null && _ns == null)
            result.setBase("");
        else
            result.setBase(_ns + "");

        // Read the child elements.
        NodeList children = node.getChildNodes();
        // Text and comment nodes have a null local name and are skipped. The header is parsed with
        // the envelope's kind, so nested parsing uses the same index.
        for (int i = 0; i < children.getLength(); i++) {
            String localName = children.item(i).getLocalName();
            // Without a guard array, only the first child is inspected before the loop stops.
            if (guard == null) {
                if (localName.equals(strings[5]))
                    result.setFooter(FooterElement.parse(children.item(i)));
                break;
            }
            if (localName == null)
                continue;

            if (localName.equals(strings[5]))
                result.setHeader(Layout.parse(children.item(i), result.getIndex()));
            if (children.item(i).getLocalName().equals(strings[11]))
                result.setFooter(FooterElement.parse(children.item(i)));
        }

        return result;
    }

}
