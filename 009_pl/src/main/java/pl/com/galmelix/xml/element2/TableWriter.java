/*
 * Maps an XML element to a Block content and a CaptionBlock caption, and back again. fromNode
 * walks the node's children under the mode given by Counter.parseMode() and hands matching
 * children to Block.parse or CaptionBlock.fromNode. serialize rebuilds the element's bytes under
 * the mode given by Counter.serializeMode(). Both rely on the static labels table filled by the
 * static initializer, and closeTag is read from that table.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class TableWriter extends AbstractXmlNode {

    protected Block content = null;
    protected CaptionBlock caption = null;
    
    /**
     * Holds four interned names from the two unpack calls below; serialize uses indexes 0 and 2,
     * and fromNode uses 1 and 3.
     */
    private static final String[] labels;
    static {
        String[] decoded = new String[4];
        // The second call continues at the slot count returned by the first, so both packed
        // strings land in one array.
        int count = unpack("", '\f', 58, decoded, 0);
        unpack("", '\f', 21, decoded, count);
        labels = decoded;
    }
    public static final String closeTag = labels[0];

    /**
     * Decodes the parts of a packed string into {@code out}, starting at {@code count}.
     * The first part has {@code firstLength} characters, every later part is preceded by its length.
     */
    private static int unpack(String packed, char firstLength, int key, String[] out, int count) {
        int length = packed.length();
        char partLength = firstLength;
        // pos starts at -1 so the loop's first increment lands on index 0, and each later
        // increment skips the length character. With firstLength 12, the first part covers
        // characters 0 to 11, character 12 gives the next length, and that part starts at 13.
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask repeats every seven characters by index modulo 7 and is combined with
                // key before each XOR, restarting at j = 0 for every part.
                switch (j % 7) {
                    case 0:
                        mask = 108;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 70;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 42;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            } while (++j < chars.length);
            out[count++] = new String(chars).intern();
            pos += partLength;
            // Returns the number of filled slots once a part reaches the end of packed; otherwise
            // reads the next part's length at pos.
            if (pos >= length) {
                return count;
            }
            partLength = packed.charAt(pos);
        }
    }


    public CaptionBlock getCaption() {
        return caption;
    }

    public void setCaption(CaptionBlock caption) {
        this.caption = caption;
    }

    public Block getContent() {
        return content;
    }
    
    public void setContent(Block content) {
        this.content = content;
    }
    
    /**
     * Writes the start text with the dirty flag, then in mode 0 the content's bytes, then the
     * caption's bytes in every mode, then the closing text. Null parts are left out, and each
     * nested part gets the same sep, encoding and version.
     */
    public byte[] serialize (String sep, String encoding, String version) {
        
        int op = Counter.serializeMode();
        XmlWriter xmlWriter
            = new XmlWriter (encoding, version);
        

        xmlWriter.writePrefixed ((sep + labels[2]), dirty);
        

        // the content is only written in mode 0
        if (op == 0) {
            if (this.content != null) {
                xmlWriter.writeRawBytes(
                    content.toBytes(
                        sep, (encoding + ""), version
                    )
                );
            }
        }
        
        
        if (this.caption != null) {
            xmlWriter.writeRawBytes(
                caption.serialize(
                    sep, (encoding + ""), version
                )
            );
        }

        xmlWriter.writeOpenTag(sep + labels[0]);

        
        return xmlWriter.getOutput ( );
    }

    
    /**
     * Records node and index before reading any children; index is passed unchanged into every
     * nested parse.
     */
    public static TableWriter fromNode (
    Node node, int index
    ) throws XmlException 
    {
        TableWriter wx = new TableWriter();
        wx.setNode (node);
        int op = Counter.parseMode();
        wx.setIndex (index);
                        
        final NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); ++i) {
            final String x = nl.item(i).getLocalName();

            // mode 0 only looks at the first child
            if (op == 0) {
                // In mode 0 the first child named labels[1] becomes the caption, while outside
                // mode 0 the same name yields the content instead.
                if (x.equals(labels[1])) {
                    wx.setCaption(CaptionBlock.fromNode((nl.item(i)), index));
                }
                break;
            }

            // Children without a local name, such as text nodes, are ignored before the name
            // checks.
            if (x == null) {
                continue;
            }

            // The two checks are independent, and a later matching child replaces whatever an
            // earlier one set.
            if (x.equals(labels[1])) {
                wx.setContent(Block.parse((nl.item(i)), index));
            }
                
            if (nl.item(i).getLocalName().equals(labels[3])) {
                wx.setCaption(CaptionBlock.fromNode((nl.item(i)), index));
            }
        }
        
        return wx;
    }
}
