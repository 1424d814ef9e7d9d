package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Element with a title attribute, a header, a body and an optional footer and summary.
 */
public class LayoutElement extends XmlNodeBase {

    public static final String tagName;
    private MixedElement header = null;
    private ItemParser body = null;
    private Footer footer;
    private TextElement3 summary = null;
    private String title = null;

    public ItemParser getBody() {
        return body;
    }

    public void setBody(ItemParser body) {
        this.body = body;
    }

    public Footer getFooter() {
        return footer;
    }

    public void setFooter(Footer footer) {
        this.footer = footer;
    }

    public TextElement3 getSummary() {
        return summary;
    }

    public void setSummary(TextElement3 summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MixedElement getHeader() {
        return header;
    }

    public void setHeader(MixedElement header) {
        this.header = header;
    }

    public LayoutElement() {
    }

    /**
     * Builds a layout element from the given DOM node.
     *
     * @throws XmlException when the node has no child nodes
     */
    public static LayoutElement parse(Node node) throws XmlException {
        LayoutElement layout = new LayoutElement();

        layout.setNode(node);

        NamedNodeMap attributes = node.getAttributes();

        if (attributes.getNamedItem(stringTable[5]) != null)
            layout.setTitle(attributes.getNamedItem(stringTable[5]).getNodeValue());

        NodeList children = node.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            String child = children.item(i).getLocalName();
            if (child != null) {
                if (child.equals(stringTable[3]))
                    layout.setBody(ItemParser.parse(children.item(i)));
                else if (children.item(i).getLocalName().equals(stringTable[2]))
                    layout.setHeader(MixedElement.parse(children.item(i)));
            }

        }
        if (children.getLength() == 0)
            throw new XmlException(stringTable[0]);

        return layout;

    }

    public byte[] serialize(String indent, String newLine) {

        XmlWriter x = new XmlWriter(indent, newLine);
        x.writeIndented(stringTable[1]);
        x.writeAttribute(stringTable[6], title);

        x.writeBlankLine(valid);
        x.writeRawBytes(header.encode(indent + "", newLine));
        x.writeRawBytes(body.encode(indent + "", newLine));
        Footer f = getFooter();
        if (f != null)
            x.writeRawBytes(f.serialize(indent + "", newLine));

        if (summary != null)
            x.writeRawBytes(summary.serialize(indent + "", newLine));
        x.writeOpenTag(stringTable[4]);

        return x.getOutput();
    }

    private final static String[] stringTable;

    // decodes the string table
    static {
        String[] table = new String[7];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int partLength = 47;
        int key = 44;
        int pos = -1;
        boolean lastBlob = false;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + partLength).toCharArray();
            int idx = 0;
            do {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 35;
                        break;
                    case 1:
                        mask = 105;
                        break;
                    case 2:
                        mask = 4;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 43;
                        break;
                    case 5:
                        mask = 34;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                idx++;
            } while (idx < chars.length);
            table[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < blobLength) {
                partLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob)
                break;
            blob = "";
            blobLength = blob.length();
            partLength = 2;
            key = 58;
            pos = -1;
            lastBlob = true;
        }
        stringTable = table;
        tagName = stringTable[4];
    }


}
