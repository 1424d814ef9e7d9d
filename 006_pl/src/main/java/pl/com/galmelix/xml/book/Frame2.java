/*
 * Builds a signed frame element from an optional title attribute and optional content, style and
 * signing-result children plus a required border child, and reads the same shape back from a DOM
 * node. Both encodeXML and parse first read the shared Query table: while it is null they handle
 * every part, and once it is set they skip everything except the signing result and the closing
 * tag when writing, and every child when reading. Element and attribute names come from the LABELS
 * array that the static block fills when the class loads, so all of its indexes must be ready
 * before any other member runs.
 */
package pl.com.galmelix.xml.book;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.ElementParserA;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.SigningResult;

public class Frame2 extends AbstractSigningItem
{

    /**
     * Set at class load to LABELS[5], the same label encodeXML passes to writeOpenTag after all
     * other parts.
     */
    public static final String DEFAULT_NAME;
    private String title = null;
    private Message content = null;
    private Paragraph border = null;
    private ElementParserA style = null;

    public ElementParserA getStyle()
    {
        return style;
    }

    public void setStyle(ElementParserA style)
    {
        this.style = style;
    }

    public Paragraph getBorder()
    {
        return border;
    }

    public void setBorder(Paragraph border)
    {
        this.border = border;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Message getContent()
    {
        return content;
    }

    public void setContent(Message content)
    {
        this.content = content;
    }

    /**
     * Writes the opening label, then the title, blank line, content, style, border and signing
     * result in that order, each child with the same prefix and line separator, and ends with
     * writeOpenTag(LABELS[5]).
     */
    public byte[] encodeXML(String prefix, String nl)
    {
        XmlWriter builder = new XmlWriter(prefix, nl);
        // Read once per call, so one check of this value gates all three blocks below.
        String table[] = Query.getTable();
        builder.writeIndented(LABELS[3]);
        if (table == null) {
            if (title != null)
                builder.writeAttribute(LABELS[4], title);
            builder.writeBlankLine(modified);
        }
        if (table == null)
            if (content != null)
                builder.writeRawBytes(content.encode(prefix + "", nl));
        if (table == null) {
            if (style != null)
                builder.writeRawBytes(style.toBytes(prefix + "", nl));
            // Border is dereferenced without a null check, so it must be set before encoding
            // whenever no table is active.
            builder.writeRawBytes(border.serialize(prefix + "", nl));
        }
        // Written whether or not a table is active, so a frame with only a signing result still
        // produces a complete element.
        if (signingResult != null)
            builder.writeRawBytes(signingResult.encodeXML(prefix + "", nl));
        builder.writeOpenTag(LABELS[5]);
        byte source[] = builder.getOutput();
        // The output bytes are taken before this point, so this call's bytes are not affected.
        // Setting a one-slot table changes how every later encodeXML and parse call on this class
        // and Group behaves.
        if (XmlNodeBase.getContext() != null)
            Query.setTable(new String[1]);
        return source;
    }

    /**
     * Creates a frame bound to the node and fills it from the node's attributes and children.
     */
    public static Frame2 parse(Node node)
        throws XmlException
    {
        Frame2 result = new Frame2();
        result.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        String table[] = Query.getTable();
        Node titleNode = attributes.getNamedItem(LABELS[7]);
        Node parent = node;
        // With a table active, children are read from the attribute node instead of the element.
        // The loop then stops at once, so no fields are filled.
        if (table != null)
            parent = titleNode;
        else if (titleNode != null)
            result.setTitle(attributes.getNamedItem(LABELS[4]).getNodeValue());
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (table != null)
                break;
            String name = children.item(i).getLocalName();
            if (name == null)
                continue;
            // Each child is matched against LABELS[2], LABELS[0], LABELS[1] and LABELS[8] in turn.
            // If a name repeats, the last child with it overwrites the earlier ones.
            boolean isContent = children.item(i).getLocalName().equals(LABELS[2]);
            if (isContent) {
                Message content = Message.parse(children.item(i));
                result.setContent(content);
                continue;
            }
            isContent = children.item(i).getLocalName().equals(LABELS[0]);
            if (isContent) {
                SigningResult group = SigningResult.decode(children.item(i));
                result.setSigningResult(group);
                continue;
            }
            isContent = children.item(i).getLocalName().equals(LABELS[1]);
            if (isContent) {
                Paragraph border = Paragraph.parse(children.item(i));
                result.setBorder(border);
                continue;
            }
            isContent = children.item(i).getLocalName().equals(LABELS[8]);
            if (isContent)
                result.setStyle(ElementParserA.parse(children.item(i)));
        }

        // The check counts every child node, text nodes included. An element whose only child is
        // whitespace passes and returns a frame with no fields set.
        if (children.getLength() == 0)
            throw new XmlException(LABELS[6]);
        else
            return result;
    }

    private static final String LABELS[];
    // decodes the string table: each pool holds length-prefixed, xor-encoded parts
    static 
    {
        String poolParts[] = new String[9];
        int poolIdx = 0;
        String pool = "";
        int poolLen = pool.length();
        // Only the first part's length is fixed here. Each later length is the character that
        // follows the previous part in the pool.
        int partLen = 13;
        int partIdx = -1;
        int key = 109;
        boolean lastPool = false;
        while (true) {
            partIdx++;
            char part[] = pool.substring(partIdx, partIdx + partLen).toCharArray();
            int charIdx = 0;
            do {
                int mask;
                switch (charIdx % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 39;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 13;
                        break;
                    case 5:
                        mask = 48;
                        break;
                    default:
                        mask = 95;
                        break;
                }
                // The mask cycles through seven values by character position. For example, with
                // key 109 the first character is XORed with 109 ^ 79 = 34.
                part[charIdx] = (char)(part[charIdx] ^ (key ^ mask));
                charIdx++;
            } while (charIdx < part.length);
            poolParts[poolIdx++] = new String(part).intern();
            partIdx += partLen;
            if (partIdx < poolLen) {
                partLen = pool.charAt(partIdx);
                continue;
            }
            // The loop handles exactly two pools. After the first, it restarts with key 92 and a
            // first part length of 2, and it stops once the second pool runs out.
            if (lastPool)
                break;
            pool = "";
            poolLen = pool.length();
            partLen = 2;
            partIdx = -1;
            key = 92;
            lastPool = true;
        }
        LABELS = poolParts;
        DEFAULT_NAME = LABELS[5];
    }
}
