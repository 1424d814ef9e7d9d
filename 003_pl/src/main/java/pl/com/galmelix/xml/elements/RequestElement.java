/*
 * Represents a request element: a url attribute, a config child parsed by XmlListReader, a params
 * child parsed by TaggedElement, and optional auth and extras set by callers. fromNode reads the
 * url attribute named strings[2], then dispatches each direct child on its local name.
 * buildRequest writes an opening with the url attribute, then the bytes of params, config, auth
 * and extras in that order, then a final tag named strings[4]. params and config are used without
 * null checks, so both must be set before buildRequest is called. Tag and attribute names come
 * from the strings table that the static initializer fills when the class loads.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class RequestElement extends XmlNodeHolder {
    /**
     * Set in the static initializer to strings[4], the tag buildRequest writes last.
     */
    public static final String ROOT_NAME;
    /**
     * Required by buildRequest, which calls encrypt on it directly.
     */
    private TaggedElement   params;
    /**
     * Required by buildRequest, which calls loadBytes on it directly, even though it starts as
     * null.
     */
    private XmlListReader   config = null;
    /**
     * Optional: buildRequest writes it only when it is non-null.
     */
    private AttributeElement auth;
    private AttributeElement2 extras = null;
    /**
     * Stays null when the parsed node has no strings[2] attribute.
     */
    private String          url = null;

    public XmlListReader getConfig() {
        return this.config;
    }

    public void setConfig(final XmlListReader config) {
        this.config = config;
    }

    public AttributeElement getAuth() {
        return this.auth;
    }

    public void setAuth(final AttributeElement auth) {
        this.auth = auth;
    }

    public AttributeElement2 getExtras() {
        return this.extras;
    }

    public void setExtras(final AttributeElement2 extras) {
        this.extras = extras;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public TaggedElement getParams() {
        return this.params;
    }

    public void setParams(final TaggedElement params) {
        this.params = params;
    }

    public static RequestElement fromNode(final Node node) throws XmlException {
        final RequestElement linkPart = new RequestElement();
        linkPart.setNode(node);
        final NamedNodeMap nnm = node.getAttributes();
        if ((nnm.getNamedItem(RequestElement.strings[2]) != null)) {
            linkPart.setUrl(nnm.getNamedItem(RequestElement.strings[2]).getNodeValue());
        }
        final NodeList nl = node.getChildNodes();
        // Only direct children are examined. If a config or params child appears more than once,
        // the last one replaces the earlier ones.
        for (int i = 0; i < nl.getLength(); ++i) {
            String nn = nl.item(i).getLocalName();
            // Non-element children have a null local name and are skipped, so the equals calls
            // below never see null.
            if (nn == null) {
                continue;
            }
            nn = nl.item(i).getLocalName();
            if (nn.equals(RequestElement.strings[0])) {
                final Node item = nl.item(i);
                final XmlListReader p = XmlListReader.parse(item);
                linkPart.setConfig(p);
            }
            else if ((nl.item(i).getLocalName().equals(RequestElement.strings[3]))) {
                final TaggedElement tagged = TaggedElement.parse(nl.item(i));
                linkPart.setParams(tagged);
            }
        }
        // Rejects only a node with no child nodes at all. A node that has children but neither a
        // config nor a params child passes, leaving both fields null.
        if (nl.getLength() == 0) {
            throw new XmlException(RequestElement.strings[1]);
        }
        return linkPart;
    }

    public byte[] buildRequest(final String lineSeparator, final String lineSeparator2) {
        final XmlWriter w = new XmlWriter(lineSeparator, lineSeparator2);
        w.writeIndented(RequestElement.strings[5]);
        // Writes the url field as an attribute, which may be null if the parsed node had no url
        // attribute.
        w.writeAttribute(RequestElement.strings[6], this.url);
        w.writeBlankLine(active);
        // This order fixes the output order: params first, then config, then the optional auth and
        // extras.
        w.writeRawBytes(this.params.encrypt(lineSeparator + "", lineSeparator2));
        w.writeRawBytes(this.config.loadBytes(lineSeparator + "", lineSeparator2));
        final AttributeElement a = this.getAuth();
        if (a != null) {
            w.writeRawBytes(a.encode(lineSeparator + "", lineSeparator2));
        }
        // extras, like auth, is optional and is skipped when null.
        if (this.extras != null) {
            w.writeRawBytes(this.extras.serialize(lineSeparator + "", lineSeparator2));
        }
        // Ends the element with ROOT_NAME, matching the name the element opened with.
        w.writeOpenTag(RequestElement.strings[4]);
        return w.getOutput();
    }
    
    /**
     * Filled once by the static block below and read by index in fromNode and buildRequest.
     */
    private static final String[] strings;
    
    // Decodes the string table
    static {
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // Length of the next chunk to take from data; after each chunk, the character that follows
        // it gives the next length.
        char chunkLength = '\r';
        int pos = -1;
        nextChunk:
        while (true) {
            // Key for the first data run; each character is XORed with it combined with a mask
            // chosen by its position modulo 7.
            int key = 56;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int part = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 13;
                            break;
                        case 1:
                            mask = 112;
                            break;
                        case 2:
                            mask = 84;
                            break;
                        case 3:
                            mask = 46;
                            break;
                        case 4:
                            mask = 102;
                            break;
                        case 5:
                            mask = 74;
                            break;
                        default:
                            mask = 57;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < charCount);
                String value = new String(chars).intern();
                // part -1 handles the first run and then moves to a second run under a new key.
                // The part 0 branch stores the table and sets ROOT_NAME when that run is
                // exhausted.
                switch (part) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        strings = decoded;
                        ROOT_NAME = strings[4];
                        break nextChunk;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue nextChunk;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0012';
                        pos = -1;
                        break;
                }
                // Key for the second run, used for each chunk from here until the decoded table is
                // stored.
                key = 58;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                part = 0;
            }
        }
    }
}
