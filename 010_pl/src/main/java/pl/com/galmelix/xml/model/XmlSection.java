/*
 * Models an XML element with an optional text attribute and one optional XmlDetail child; parse
 * builds it from a DOM node, and toBytes or serialize writes it back. The static block decodes the
 * strings table through unpack and mask, and rootTag and TAG_NAME both take strings[1]. A null
 * result from Registry.getElements() selects full handling. A non-null result narrows parse to the
 * first child node of the looked-up attribute and makes toBytes write only the detail and the
 * tags, while serialize then writes nothing.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class XmlSection extends XmlNodeBase {
    public static final String rootTag;
    /**
     * Shares strings[1] with rootTag; both output methods use it for the closing tag.
     */
    public static final String TAG_NAME;
    private String text = null;
    private XmlDetail detail = null;

    /**
     * The list of strings used in this class' implementation.
     */
    private static final String[] strings;

    static {
        // Five slots, filled in order by the two unpack calls, the second starting at the count
        // the first returns.
        String[] decoded = new String[5];
        int count = unpack("", 9, 124, decoded, 0);
        unpack("", 25, 93, decoded, count);
        strings = decoded;
        rootTag = strings[1];
        TAG_NAME = strings[1];
    }

    // Each packed string holds masked segments; every segment after the first is preceded by its length.
    private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
        int length = packed.length();
        int segmentLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int k = 0;
            do {
                // With key 124 and k = 0, mask returns 106, so the char is XORed with 124 ^ 106 =
                // 22.
                chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
                k++;
            } while (k < chars.length);
            out[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= length) {
                return count;
            }
            // This length char is consumed by the pos++ at the top of the loop, so the next
            // substring starts right after it.
            segmentLength = packed.charAt(pos);
        }
    }

    /**
     * Seven mask values repeat by position, so k = 8 uses the same value as k = 1, which is 69.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 106;
            case 1:
                return 69;
            case 2:
                return 93;
            case 3:
                return 95;
            case 4:
                return 98;
            case 5:
                return 32;
            default:
                return 121;
        }
    }

    public XmlDetail getDetail() {
        return detail;
    }

    public void setDetail(XmlDetail detail) {
        this.detail = detail;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte[] toBytes(String indent, String nsPrefix, String encoding) {
        XmlWriter xw = new XmlWriter(nsPrefix, encoding);
        XmlElement[] elements = Registry.getElements();
        xw.writeIndented(indent + strings[3]);
        // False whenever elements is non-null, so the attribute is written only when the registry
        // returns null and text is set.
        if(elements == null ? text != null : false) {
            xw.writeAttribute(strings[2], text);
        }
        if(elements == null ? true : false) {
            // valid goes to writeBlankLine only on the null-registry path.
            xw.writeBlankLine(valid);
        }
        // Unlike the attribute, detail is written whatever the registry returns.
        if(detail != null) {
            xw.writeRawBytes(detail.toBytes(indent, nsPrefix + "", encoding));
        }
        xw.writeOpenTag(indent + strings[1]);
        return xw.getOutput();
    }

    // The form Rows writes its sections with: the attribute and the child that parse read (the .2
    // version's URI, groups and tables are no members here); the start tag is strings[3], as in toBytes.
    public byte[] serialize(String indent, String indent2, String encoding) {
        XmlElement[] elements = Registry.getElements();
        // indent2 fills the place that nsPrefix has in toBytes, both in the writer and in the
        // detail call.
        XmlWriter writer = new XmlWriter(indent2, encoding);
        writer.writeIndented(indent + strings[3]);
        // Unlike toBytes, a non-null registry result skips everything here, the tags and detail
        // included, so the fresh writer's output is returned.
        if (elements == null) {
            if (text != null) {
                writer.writeAttribute(strings[2], text);
            }
            writer.writeBlankLine(valid);
            if (detail != null)
            writer.writeRawBytes(detail.toBytes(indent, indent2 + "", encoding));
            writer.writeOpenTag(indent + strings[1]);
        }
        return writer.getOutput();
    }

    /**
     * ix is stored on the section and passed unchanged to XmlDetail.parse.
     */
    public static XmlSection parse(Node node, int ix) throws XmlException {
        XmlSection root = new XmlSection();
        root.setNode(node);
        XmlElement[] elements = Registry.getElements();
        root.setIndex(ix);
        NamedNodeMap nnmap = node.getAttributes();
        // Presence is tested under strings[4], but the text is taken from strings[2].
        Node attribute = nnmap.getNamedItem(strings[4]);
        Node parent;
        // With a registry result, child nodes come from the attribute node, not from the element.
        if (elements != null) {
            parent = attribute;
        } else {
            if (attribute != null) {
                root.setText(nnmap.getNamedItem(strings[2]).getNodeValue());
            }
            parent = node;
        }
        NodeList elemNodes = parent.getChildNodes();
        for (int i = 0; i < elemNodes.getLength(); i++) {
            String localName = elemNodes.item(i).getLocalName();
            if (elements == null) {
                // Non-element nodes such as text have null local names and are skipped.
                if (localName == null) {
                    continue;
                }
                localName = elemNodes.item(i).getLocalName();
            }
            // If several children match, the last one parsed becomes the detail.
            if (localName.equals(strings[0])) {
                root.setDetail(XmlDetail.parse(elemNodes.item(i), ix));
            }
            // When the registry returns a result, only the first child node is examined.
            if (elements != null) {
                break;
            }
        }
        return root;
    }
}
