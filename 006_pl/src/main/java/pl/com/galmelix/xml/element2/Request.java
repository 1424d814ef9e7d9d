/*
 * Maps a request element to and from XML. `parse` walks a DOM node's key attribute and child
 * elements into a key, header, options, body, footer and signing result, and `encodeXML` writes
 * them back through an `XmlWriter` in a fixed order. Both methods read the shared test-mode flag
 * from `SignatureBase`. While that flag is set, `parse` stores only the node, and `encodeXML`
 * emits only the opening element, any signing result and the closing name. All element and
 * attribute names come from the `strings` table, which the static initializer fills when the class
 * loads.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.ElementParserA;
import pl.com.galmelix.xml.signing2.SignatureBase;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.SigningResult;

public class Request extends AbstractSigningItem {
    private static final long serialVersionUID = -8665451621654089573L;

    /**
     * Assigned from `strings[8]` at the end of the static initializer, which is also the name
     * `encodeXML` closes the element with.
     */
    public final static String XML_NS;

    private String key = null;

    /**
     * The child parts are filled by `parse` or the setters. Outside test mode, `encodeXML` calls
     * methods on `header`, `body` and `footer` without null checks, so those three must be set
     * first, while `options` may stay null.
     */
    private Signature2 header = null;
    private ElementParserA options = null;
    private Response body = null;
    private pl.com.galmelix.xml.tasks.dataobject.Request footer = null;

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key
     *            the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @return the header
     */
    public Signature2 getHeader() {
        return header;
    }

    /**
     * @param header
     *            the header to set
     */
    public void setHeader(Signature2 header) {
        this.header = header;
    }

    /**
     * @return the options
     */
    public ElementParserA getOptions() {
        return options;
    }

    /**
     * @param options
     *            the options to set
     */
    public void setOptions(ElementParserA options) {
        this.options = options;
    }

    /**
     * @return the body
     */
    public Response getBody() {
        return body;
    }

    /**
     * @param body
     *            the body to set
     */
    public void setBody(Response body) {
        this.body = body;
    }

    /**
     * @return the footer
     */
    public pl.com.galmelix.xml.tasks.dataobject.Request getFooter() {
        return footer;
    }

    /**
     * @param footer
     *            the footer to set
     */
    public void setFooter(pl.com.galmelix.xml.tasks.dataobject.Request footer) {
        this.footer = footer;
    }

    /**
     * Serializacja do XML.
     */
    public byte[] encodeXML(String nsPfx, String pfx) {
        // The flag is read once, so the same value governs both what is written and the context
        // reset at the end.
        boolean savedDebug = SignatureBase.isTestMode();
        XmlWriter xmlWriter = new XmlWriter(nsPfx, pfx);
        xmlWriter.writeIndented(strings[9]);
        // Outside test mode the order is fixed: the optional key attribute, then header, options
        // if present, body and footer, each serialized with the same prefixes.
        if (!savedDebug) {
            if (key != null)
                xmlWriter.writeAttribute(strings[6], key);
            xmlWriter.writeBlankLine(modified);
            // Header
            xmlWriter.writeRawBytes(header.sign(nsPfx + "", pfx));
            // Options
            if (options != null)
                xmlWriter.writeRawBytes(options.toBytes(nsPfx + "",
                        pfx));
            // Body
            xmlWriter.writeRawBytes(body.toBytes(nsPfx + "", pfx));
            // Footer
            xmlWriter.writeRawBytes(footer.build(nsPfx + "", pfx));
        }
        // The signing result is written in either mode, after the children and before the closing
        // name.
        if (signingResult != null)
            xmlWriter.writeRawBytes(signingResult.encodeXML(
                    nsPfx + "", pfx));
        // /request
        xmlWriter.writeOpenTag(strings[8]);
        byte[] data = xmlWriter.getOutput();
        // In test mode the shared `XmlNodeBase` context is cleared after the output is taken;
        // `Response.toBytes` reads that context.
        if (savedDebug) {
            XmlNodeBase.setContext("");
        }
        return data;
    }


    public static Request parse(org.w3c.dom.Node node) throws XmlException {
        Request request = new Request();
        boolean debug = SignatureBase.isTestMode();
        request.setNode(node);
        // Key
        NamedNodeMap attributes = node.getAttributes();
        // The key attribute is looked up before the mode check. In normal mode, `parent` is then
        // pointed at the element itself, so its children are scanned.
        Node parent = attributes.getNamedItem(strings[4]);
        if (!debug) {
            if (parent != null) {
                request.setKey(
                        attributes.getNamedItem(strings[4]).getNodeValue());
            }
            parent = node;
        }
        // Children
        NodeList elems = parent.getChildNodes();
        // The emptiness check after the loop counts every child node, so an element holding only
        // whitespace text passes and returns with its parts unset.
        for (int i = 0; i < elems.getLength(); i++) {
            // In test mode the loop stops on its first pass, leaving every part except the node
            // unset.
            if (debug)
                break;
            // Children without a local name, such as text and comments, are skipped. A repeated
            // name overwrites the earlier part, so the last one wins.
            if (elems.item(i).getLocalName() == null)
                continue;
            if (elems.item(i).getLocalName().equals(strings[3])) {
                // Header
                request.setHeader(Signature2.parse(elems.item(i)));
            } else if (elems.item(i).getLocalName().equals(strings[5])) {
                // Options
                request.setOptions(
                        ElementParserA.parse(elems.item(i)));
            } else if (elems.item(i).getLocalName().equals(strings[0])) {
                // Grupa
                request.setSigningResult(SigningResult.decode(elems.item(i)));
            } else if (elems.item(i).getLocalName().equals(strings[2])) {
                // Body
                request.setBody(Response.parse(elems.item(i)));
            } else if (elems.item(i).getLocalName().equals(strings[1])) {
                // Footer
                request.setFooter(pl.com.galmelix.xml.tasks.dataobject.Request.parse(elems.item(i)));
            }
        }
        // Sprawdzamy
        if (elems.getLength() == 0)
            throw new XmlException(
                    strings[7]);
        return request;
    }

    static private final String[] strings;

    // decodes the packed constant strings
    static {
        // The table is built in two passes. Each segment is cut from `packed` at `pos`, and every
        // char is XORed with `seed` XOR one of seven masks picked by index modulo 7, then
        // interned. The char after a segment gives the next segment's length. When `pos` passes
        // the end, the second pass restarts with a new `packed`, length and seed, and the loop
        // ends after it.
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 13;
        int pos = -1;
        int seed = 96;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The masks repeat every seven positions, so indexes 0, 7 and 14 share one mask;
                // case 4 and the default both use 12.
                switch (index % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 70;
                        break;
                    case 4:
                        mask = 12;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 12;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastPart)
                break;
            packed = "";
            packedLength = packed.length();
            partLength = 22;
            pos = -1;
            seed = 70;
            lastPart = true;
        }
        strings = decoded;
        XML_NS = strings[8];
    }
}
