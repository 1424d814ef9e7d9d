/*
 * Holds one document element: parse reads a DOM node into a label, a header ComplexElement and a
 * Detail, and serialize writes them back as bytes through an XmlWriter, adding a footer and
 * signature when set. Footer and signature are only ever set through their setters, since parse
 * does not read them. The tag, attribute and message strings used by both methods come from the
 * strings table, which the static initializer fills once when the class loads.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Document extends XmlNodeBase {

    public final static String rootTag;

    private static final String[] strings;

    private ComplexElement header = null;

    private Detail detail = null;

    private Footer footer;

    private Signature2 signature = null;

    private String label = null;

    public Document() {
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public Footer getFooter() {
        return footer;
    }

    public void setFooter(Footer footer) {
        this.footer = footer;
    }

    public Signature2 getSignature() {
        return signature;
    }

    public void setSignature(Signature2 signature) {
        this.signature = signature;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ComplexElement getHeader() {
        return header;
    }

    public void setHeader(ComplexElement header) {
        this.header = header;
    }

    /**
     * Children are matched by local name, so a later matching child replaces an earlier one and
     * children with other names are ignored.
     */
    public static Document parse(Node node) throws XmlException {
        Document doc = new Document();
        doc.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        if (attributes.getNamedItem(strings[6]) != null) {
            String labelValue = attributes.getNamedItem(strings[1]).getNodeValue();
            doc.setLabel(labelValue);
        }
        NodeList nodes = node.getChildNodes();
        for (int i=0; i<nodes.getLength(); i++) {
            // nodes without a local name are skipped
            if (nodes.item(i).getLocalName() == null) {
                continue;
            }
            String localName = nodes.item(i).getLocalName();
            if(localName.equals(strings[5])){
                Detail detail = Detail.parse(nodes.item(i), -1);
                doc.setDetail(detail);
            } else if(nodes.item(i).getLocalName().equals(strings[2])){
                ComplexElement ce = ComplexElement.parse(nodes.item(i));
                doc.setHeader(ce);
            }
        }
        // This check runs after the loop, so only a node with no child nodes at all is rejected; a
        // node whose children all fail to match still passes and leaves header and detail null.
        if (nodes.getLength() == 0) {
            throw new XmlException(strings[0]);
        }
        return doc;
    }

    /**
     * Output order is fixed: the opening with the label attribute, then header, detail, footer and
     * signature (the last two only when non-null), then rootTag. The same enc and nl go to every
     * nested serializer, so all parts share one encoding and line ending.
     */
    public byte[] serialize(String enc, String nl) {
        XmlWriter result = new XmlWriter(enc, nl);

        result.writeIndented(strings[4]);
        result.writeAttribute(strings[1], label);
        result.writeBlankLine(valid);
        result.writeRawBytes(header.toBytes(enc+"", nl));
        result.writeRawBytes(detail.written());
        Footer footer = getFooter();
        if (footer != null) {
            result.writeRawBytes(footer.serialize(enc+"", nl));
        }
        if (null != signature) {
            result.writeRawBytes(signature.serialize(enc+"", nl));
        }
        result.writeOpenTag(strings[3]);
        return result.getOutput();
    }

    // Splits length-prefixed chunks out of a packed string and decodes each of them
    private static int unpack(String packed, int length, int key, String[] target, int count) {
        int pos = 0;
        while (true) {
            target[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            // The first chunk's length comes from the argument; each later chunk is preceded by
            // one char whose code is its length. With length 3, three chars are decoded, then a
            // following char of value 2 makes the next two chars the second chunk. The return
            // value is the next free index in target.
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static String decode(String chunk, int key) {
        int[] masks = {73, 61, 62, 28, 36, 125, 63};
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each char is XORed with key ^ masks[i % 7], so the mask cycles every seven chars;
            // index 9 uses masks[2]. Interning lets equal decoded strings share one instance.
            chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
        }
        return new String(chars).intern();
    }

    static {
        String[] decoded = new String[7];
        int count = unpack("", 47, 70, decoded, 0);
        // This call starts at the count returned by the first call, so both groups of chunks land
        // in one array in order; rootTag is read only after strings is assigned.
        unpack("", 13, 56, decoded, count);
        strings = decoded;
        rootTag = strings[3];
    }

}
