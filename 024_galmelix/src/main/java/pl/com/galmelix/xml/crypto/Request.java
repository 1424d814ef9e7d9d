/*
 * Holds one XML element built from five child parts and converts it to bytes or builds it from a
 * DOM node. A static initializer fills a string table once, at class load, and both serialize and
 * parse pick element names from it by index, so those indexes must match the table's order.
 * serialize writes an opening name, then the header, body and footer, then the trailer and extra
 * parts if set, then the root name. parse walks the children of a DOM node and hands each known
 * child to the parser of the matching part, storing the results through the setters.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Request extends XmlNodeBase
{
    /**
     * Eight decoded names: parse matches children against indexes 0, 1, 2, 4 and 6, index 7 is the
     * error message, and serialize writes indexes 3 and 5.
     */
    private static final String[] lookupNames;
    /**
     * Same string as lookupNames[5], which serialize writes last.
     */
    public static final String rootTag;

    // Decodes the packed string table: each chunk is XOR-ed with a rolling key
    static {
        final String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk's length is fixed here; the length of each later chunk is read from the
        // character that follows the chunk before it.
        int chunkLength = 20;
        int pos = -1;
        int salt = 100;
        boolean lastBlock = false;
        while (true) {
            ++pos;
            // pos was just advanced past the length character, so each chunk starts one place
            // after it.
            final char[] array = packed.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do {
                final char c = array[n];
                final char c2;
                switch (n % 7) {
                    case 0: {
                        c2 = '3';
                        break;
                    }
                    case 1: {
                        c2 = 'h';
                        break;
                    }
                    case 2: {
                        c2 = 'D';
                        break;
                    }
                    case 3: {
                        c2 = 'L';
                        break;
                    }
                    case 4: {
                        c2 = 'v';
                        break;
                    }
                    case 5: {
                        c2 = 's';
                        break;
                    }
                    default: {
                        c2 = 'x';
                        break;
                    }
                }
                // The key for each character mixes the block's salt with a character chosen by
                // position modulo 7, so the two blocks are decoded with different keys.
                array[n] = (char)(c ^ (salt ^ c2));
                ++n;
            } while (n < array.length);
            decoded[count++] = new String(array).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // When the first block runs out, the second block is loaded with a new salt; finishing
            // the second block ends the loop.
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 20;
            pos = -1;
            salt = 49;
            lastBlock = true;
        }
        lookupNames = decoded;
        rootTag = Request.lookupNames[5];
    }


    private Container header = null;
    private OptionNode body = null;
    private SignatureValue footer = null;
    private ValueNode trailer = null;
    private ModeAttribute extra = null;

    public ModeAttribute getExtra() {
        return extra;
    }

    public void setExtra(final ModeAttribute extra) {
        this.extra = extra;
    }

    public SignatureValue getFooter() {
        return footer;
    }

    public void setFooter(final SignatureValue footer) {
        this.footer = footer;
    }

    public Container getHeader() {
        return header;
    }

    public void setHeader(final Container header) {
        this.header = header;
    }

    public OptionNode getBody() {
        return body;
    }

    public void setBody(final OptionNode body) {
        this.body = body;
    }

    public ValueNode getTrailer() {
        return trailer;
    }

    public void setTrailer(final ValueNode trailer) {
        this.trailer = trailer;
    }

    /**
     * header, body and footer are dereferenced without null checks, so all three must be set
     * before calling; trailer and extra may be null and are then left out.
     */
    public byte[] serialize(final String prefix, final String encoding) {
        final XmlWriter xmlWriter2 = new XmlWriter(prefix, encoding);
        // When Guard.d() returns nonzero, the trailer is not written even if it is set.
        final boolean b = Guard.d() != 0;
        xmlWriter2.writePrefixed(Request.lookupNames[3], valid);
        // Each part serializes itself with the same prefix and encoding, and its bytes are copied
        // in as-is, in a fixed order.
        xmlWriter2.writeRawBytes(this.header.serialize(prefix + "", encoding));
        xmlWriter2.writeRawBytes(this.body.toBytes(prefix + "", encoding));
        xmlWriter2.writeRawBytes(this.footer.encrypt(prefix + "", encoding));
        if (!b) {
            if (this.trailer != null) {
                xmlWriter2.writeRawBytes(this.trailer.toBytes(prefix + "", encoding));
            }
        }
        if (this.extra != null) {
            xmlWriter2.writeRawBytes(this.extra.toBytes(prefix + "", encoding));
        }
        xmlWriter2.writeOpenTag(Request.lookupNames[5]);
        return xmlWriter2.getOutput();
    }

    /**
     * Children whose local name is null, such as text nodes, are skipped, and unknown names are
     * ignored. If a name repeats, the later child replaces the earlier one.
     */
    public static Request parse(final Node node) throws XmlException {
        final boolean b = Guard.d() != 0;
        final Request request = new Request();
        request.setNode(node);
        int i = 0;
        final NodeList childNodes = node.getChildNodes();
        while (i < childNodes.getLength()) {
            // A nonzero Guard.d() result stops the scan before any child is read, so the returned
            // Request keeps only its node.
            if (b) {
                break;
            }
            final String localName = childNodes.item(i).getLocalName();
            if (localName != null) {
                final String childName = childNodes.item(i).getLocalName();
                if (childName.equals(Request.lookupNames[2])) {
                    request.setHeader(Container.parse(childNodes.item(i)));
                }
                else if (childName.equals(Request.lookupNames[6])) {
                    request.setBody(OptionNode.fromNode(childNodes.item(i)));
                }
                else if (childName.equals(Request.lookupNames[0])) {
                    request.setFooter(SignatureValue.parse(childNodes.item(i)));
                }
                else if (childName.equals(Request.lookupNames[1])) {
                    request.setTrailer(ValueNode.fromNode(childNodes.item(i)));
                }
                else if (childName.equals(Request.lookupNames[4])) {
                    request.setExtra(ModeAttribute.parse(childNodes.item(i)));
                }
            }
            ++i;
        }
        // This check runs after the loop, so a node with no children at all still raises
        // XmlException, whatever the loop did.
        if (childNodes.getLength() == 0) {
            throw new XmlException(Request.lookupNames[7]);
        }
        return request;
    }
}
