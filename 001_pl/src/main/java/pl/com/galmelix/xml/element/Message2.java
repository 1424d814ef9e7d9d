package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.element2.DigestMethod;
import pl.com.galmelix.xml.element2.FootnoteElement;
import pl.com.galmelix.xml.element2.Header3;
import pl.com.galmelix.xml.element2.LinkElement;
import pl.com.galmelix.xml.element2.NameElement;

/**
 * Message document made of a header, a body and a signature, with an optional
 * footer, trailer and attachment.
 */
public class Message2 extends NodeBase {
    public static String rootName;

    private Header3 header = null;
    private NameElement body = null;
    private DigestMethod signature = null;
    private BinaryResource attachment = null;
    private LinkElement footer = null;
    private FootnoteElement trailer = null;

    /** Obfuscated string table, decoded when the class is loaded. */
    private static final String[] strings;

    static {
        String[] decoded = new String[9];
        int count = unpack("", '\u0018', 114, decoded, 0);
        unpack("", '\u0005', 123, decoded, count);
        strings = decoded;
        rootName = strings[3];
    }

    /**
     * Splits a packed string into length-prefixed parts and decodes each of them.
     *
     * @return index of the next free slot in the output table
     */
    private static int unpack(String packed, char partLength, int key, String[] out, int count) {
        int length = packed.length();
        int pos = -1;
        while (true) {
            pos++;
            out[count++] = decode(packed.substring(pos, pos + partLength), key);
            if ((pos += partLength) >= length) {
                return count;
            }
            partLength = packed.charAt(pos);
        }
    }

    /**
     * Reverses the XOR masking of a single string part.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 23;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 109;
                    break;
                case 4:
                    mask = 32;
                    break;
                case 5:
                    mask = 94;
                    break;
                default:
                    mask = 113;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Returns binary attachment element.
     *
     * @return binary resource
     */
    public BinaryResource getNodes() {
        return this.attachment;
    }

    /**
     * Sets binary attachment.
     *
     * @param attachment binary representation
     */
    public void setAttachment(BinaryResource attachment) {
        this.attachment = attachment;
    }

    /**
     * Returns raw body representation.
     *
     * @return body content
     */
    public NameElement getSections() {
        return this.body;
    }

    /**
     * Sets body content.
     *
     * @param body content representation
     */
    public void setBody(NameElement body) {
        this.body = body;
    }

    /**
     * Gets structure signature element.
     *
     * @return digest method instance
     */
    public DigestMethod getSignature() {
        return this.signature;
    }

    /**
     * Sets structure signature.
     *
     * @param signature digest method instance
     */
    public void setSignature(DigestMethod signature) {
        this.signature = signature;
    }

    /**
     * Gets header portion.
     *
     * @return header element
     */
    public Header3 getHeader() {
        return this.header;
    }

    /**
     * Sets header portion.
     *
     * @param header header element
     */
    public void setHeader(Header3 header) {
        this.header = header;
    }

    /**
     * Gets footer links holder.
     *
     * @return link element holder
     */
    public LinkElement getFooter() {
        return this.footer;
    }

    /**
     * Sets footer links.
     *
     * @param footer link element holder
     */
    public void setFooter(LinkElement footer) {
        this.footer = footer;
    }

    /**
     * Returns trailer footnotes.
     *
     * @return footnote holder
     */
    public FootnoteElement getTrailer() {
        return this.trailer;
    }

    /**
     * Sets trailer footnotes.
     *
     * @param trailer footnotes element
     */
    public void setTrailer(FootnoteElement trailer) {
        this.trailer = trailer;
    }

    /**
     * Serializes message elements into XML.
     *
     * @param level indentation level
     * @param encoding character encoding
     * @return serialized XML bytes
     */
    public byte[] serialize(String level, String encoding) {
        XmlWriter pwr = new XmlWriter(level, encoding);

        pwr.writePrefixed(rootName, valid);
        pwr.writeRawBytes(header.serialize(level + "", encoding));
        pwr.writeRawBytes(body.encode(level + "", encoding));
        pwr.writeRawBytes(signature.serialize(level + "", encoding));
        if (footer != null)
            pwr.writeRawBytes(footer.serialize("", level, encoding));
        if (trailer != null)
            pwr.writeRawBytes(trailer.serialize(level, encoding));
        if(attachment!=null)
            pwr.writeRawBytes(attachment.serialize(level + "", encoding));
        pwr.writeOpenTag(rootName);
        return pwr.getOutput();
    }

    /**
     * Parses message structure from DOM node.
     *
     * @param node message document node
     * @return parsed message
     * @throws XmlException in case of parsing errors
     */
    public static Message2 parse(Node node) throws XmlException {
        try {

            Message2 nd = new Message2();
            nd.setNode(node);

            NodeList childs = node.getChildNodes();
            for (int i = 0; i < childs.getLength(); i++) {
                if (childs.item(i).getLocalName() == null)
                    continue;
                if (childs.item(i).getLocalName().equals(strings[8])) {
                    Header3 n = Header3.parse(childs.item(i));
                    nd.setHeader(n);
                } else if (childs.item(i).getLocalName().equals(strings[4])) {
                    NameElement n = NameElement.parse(childs.item(i));
                    nd.setBody(n);
                } else if (childs.item(i).getLocalName().equals(strings[1])) {
                    DigestMethod sig = DigestMethod.parse(childs.item(i));
                    nd.setSignature(sig);
                } else if (childs.item(i).getLocalName().equals(strings[6])) {
                    LinkElement lnks = LinkElement.parse(childs.item(i), -1);
                    nd.setFooter(lnks);
                } else if (childs.item(i).getLocalName().equals(strings[2]))
                    nd.setTrailer(FootnoteElement.parse(childs.item(i)));
                else if (childs.item(i).getLocalName().equals(strings[5]))
                    nd.setAttachment(BinaryResource.fromNode(childs.item(i)));
            }
            return nd;
        } catch (Exception ex) {
            throw new XmlEngineException(strings[0] + rootName + strings[7]);
        }
    }

}
