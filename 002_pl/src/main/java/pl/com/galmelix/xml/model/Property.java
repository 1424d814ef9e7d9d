/*
 * Models a property element that may carry a text attribute, one nested URI resource and one
 * nested attachment, and converts it between a DOM node and bytes. A static initializer fills a
 * private name table and sets the public tag name from its first entry, so both are ready before
 * serialize or parse runs. serialize writes the tag start, the attribute, the nested elements'
 * bytes and then calls writeOpenTag with the tag name. parse reads the same parts back from a node
 * and turns any failure into an XmlException. Both methods branch on whether
 * Envelope.getEncoding() returns a value.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.AttachmentElement;
import pl.com.galmelix.xml.elements.UriResource;

/**
 * Property element with an optional text attribute, a nested
 * URI resource and a nested attachment.
 */
public class Property extends XmlElement {

    /**
     * Property tag
     */
    public static String tagName;

    /**
     * text attribute value
     */
    private String text = null;

    /**
     * nested URI resource element
     */
    private UriResource child = null;

    /**
     * nested attachment element
     */
    private AttachmentElement extra = null;

    /**
     * Names filled once by the static initializer: entry 0 is the tag, entry 6 names the text
     * attribute in both serialize and parse, entry 1 is the attribute whose presence parse checks,
     * entries 2 and 3 name the child elements, and entries 4 and 5 frame the parse error message.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        // The table is built from packed input in segments; each segment is cut out by its length,
        // XOR-decoded character by character, interned and stored at the next index, so there must
        // be no more than 7 segments.
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 10;
        int position = -1;
        int key = 63;
        boolean lastPart = false;
        while (true) {
            position++;
            // position is advanced past the length character before each cut, so a segment starts
            // one character after its length; starting at -1 makes the first segment, which has no
            // length character, start at 0.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask repeats every 7 characters and is combined with the part's key, so
                // character j is XORed with key ^ mask(j % 7); for example j = 8 in the first part
                // uses 63 ^ 49 = 14.
                switch (j % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 49;
                        break;
                    case 2:
                        mask = 120;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 65;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // While input remains, the character at position gives the next segment's length.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // When the first part runs out, the loop switches once to a second part with its own
            // first length and key; lastPart ends the loop after that part.
            if (lastPart)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 24;
            position = -1;
            key = 69;
            lastPart = true;
        }
        strings = decoded;
        tagName = strings[0];
    }

    public AttachmentElement getExtra() {
        return extra;
    }

    public void setExtra(AttachmentElement extra) {
        this.extra = extra;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public UriResource getChild() {
        return child;
    }

    public void setChild(UriResource child) {
        this.child = child;
    }


    /**
     * Writes, in order: the tag start, the text attribute when set, the writeBlankLine call with
     * dirty, the URI resource bytes, the attachment bytes, then writeOpenTag. Null fields are
     * skipped. The attribute, blank line and URI resource are written only when
     * Envelope.getEncoding() returns a value; the attachment is written either way.
     */
    public byte[] serialize(String blockPrefix, String encoding)
    {
        String s = Envelope.getEncoding();
        XmlWriter res=new XmlWriter(blockPrefix, encoding);
        res.writeIndented(tagName);
        if (s != null) {
            if (text != null)
                res.writeAttribute(strings[6], text);
            res.writeBlankLine(dirty);
        }

        if (s != null) {
            if (child != null)
                res.writeRawBytes(child.readBytes(blockPrefix + "", encoding));
        }

        if (extra != null) {
            res.writeRawBytes(extra.encode(blockPrefix + "", encoding));
        }

        res.writeOpenTag(tagName);
        return res.getOutput();
    }

    /**
     * Records the node, reads the text attribute, then scans the children; a later matching child
     * replaces an earlier one, since each match calls the setter again. Any exception thrown along
     * the way is rethrown as an XmlException whose message puts table entries 5 and 4 around the
     * tag name.
     */
    public static Property parse(Node node)
            throws XmlException
    {
        String s = Envelope.getEncoding();
        try {
            Property result=new Property();
            result.setNode(node);

            NamedNodeMap ns = node.getAttributes();
            // The text attribute is read only when the attribute named by entry 1 is present on
            // the node.
            Node n = ns.getNamedItem(strings[1]);
            Node parent = n;
            if (s != null) {
                if (n != null) {
                    result.setText(ns.getNamedItem(strings[6]).getNodeValue());
                }
                // With an encoding set, the children scanned are those of the element node itself.
                parent = node;
            }

            NodeList sat=parent.getChildNodes();
            int i=0;
            do {
                // Once every child has been visited the result is returned, so an element with no
                // children returns at once.
                if (i >= sat.getLength())
                    return result;

                // Children without a local name, such as text nodes, leave the labelled block
                // early and still reach i++. A child named by entry 2 becomes the URI resource;
                // one named by entry 3 becomes the attachment.
                processing: {
                    String u = sat.item(i).getLocalName();
                    if (s != null) {
                        if (u == null)
                            break processing;
                        u = sat.item(i).getLocalName();
                    }

                    boolean matches = u.equals(strings[2]);
                    if (s != null) {
                        if (matches) {
                            UriResource x = UriResource.fromNode(sat.item(i));
                            result.setChild(x);
                            break processing;
                        }
                        matches = sat.item(i).getLocalName().equals(strings[3]);
                    }

                    if (matches)
                        result.setExtra(AttachmentElement.fromNode(sat.item(i)));
                }
                i++;
            } while (s != null);
            return result;
        } catch (Exception e) {
            throw new XmlException(strings[5] + tagName + strings[4]);
        }
    }


}
