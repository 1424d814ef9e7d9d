/*
 * Maps one XML element to a title string, a BodyBlock body and an ImageList summary, and back
 * again. fromNode reads a DOM node under the mode given by Counter.parseMode() and passes matching
 * child nodes to the nested parsers. serialize writes the element back as bytes under the mode
 * given by Counter.serializeMode(). Both directions depend on the static labels table, which the
 * static initializer fills before closeTag or either method can read it.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ParagraphWriter extends AbstractXmlNode
{
    
    /**
     * Holds six interned names filled by the static initializer below; serialize and fromNode
     * between them read every index from 0 to 5.
     */
    private static final String[] labels;
    static {
        String[] decoded = new String[6];
        // The second call starts writing at the count returned by the first, so the two packed
        // strings fill consecutive slots of the same array.
        int count = unpack("", '\u0010', 5, decoded, 0);
        unpack("", '\n', 82, decoded, count);
        labels = decoded;
    }
    
    /**
     * Public alias of labels[0], the text serialize writes at the end of each element.
     */
    public static final String closeTag = labels[0];

    /**
     * Decodes the parts of a packed string into {@code out}, starting at {@code count}.
     * The first part has {@code firstLength} characters, every later part is preceded by its length.
     */
    private static int unpack(String packed, char firstLength, int key, String[] out, int count) {
        int length = packed.length();
        char partLength = firstLength;
        // Starting at -1 lets the increment at the top of the loop do two jobs: it moves to index
        // 0 for the first part and skips the length character before each later part. With
        // firstLength 16, the first part is characters 0 to 15, character 16 gives the next
        // length, and that part starts at 17.
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // Each character is XORed with key combined with one of seven mask values chosen
                // by its index modulo 7, so the mask cycles every seven characters and restarts at
                // j = 0 for each part.
                switch (j % 7) {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 93;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 11;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            } while (++j < chars.length);
            // Interning makes equal decoded names share one String instance.
            out[count++] = new String(chars).intern();
            pos += partLength;
            // Stops once the part just read ends at or past the end of packed; otherwise the
            // character at pos holds the next part's length.
            if (pos >= length) {
                return count;
            }
            partLength = packed.charAt(pos);
        }
    }

    private String title = null;
    private BodyBlock body = null;
    private ImageList summary = null;
    
    public ImageList getSummary () {
        return summary;
    }
    
    public void setSummary (ImageList summary) {
        this.summary = summary;
    }
    
    public BodyBlock getBody () {
        return body;
    }
    
    public void setBody (BodyBlock body) {
        this.body = body;
    }
    
    public String getTitle () {
        return title;
    }
    
    public void setTitle (String title) {
        this.title = title;
    }
    
    /**
     * Builds the element in a fresh XmlWriter in this order: the start text, then the mode-0
     * parts, then the summary encoded with the same sep, encoding and version, and finally the
     * closing text. Null parts are skipped.
     */
    public byte[] serialize(String sep, String encoding, String version) {
        XmlWriter xmlWriter = new XmlWriter(encoding, version);
        int op = Counter.serializeMode();
        
        xmlWriter.writeIndented(sep + labels[2]);
        
        // title, end of the start tag and body are only written in mode 0
        if (op == 0) {
            if (this.title != null) {
                xmlWriter.writeAttribute(labels[3], title);
            }
            xmlWriter.writeBlankLine(dirty);
        }

        
        if (op == 0) {
            if (this.body != null) {
                xmlWriter.writeRawBytes(body.written());
            }
        }
        
        if (this.summary != null) {
            xmlWriter.writeRawBytes(summary.encode(sep, (encoding + ""), version));
        }
    
        xmlWriter.writeOpenTag((sep) + labels[0]);

    	return xmlWriter.getOutput ( );
    }

    
    /**
     * Creates the writer and records node and point through setNode and setIndex, then fills
     * title, body and summary from the children. point is passed unchanged to each nested parse.
     */
    public static ParagraphWriter fromNode (
    Node node, int point
    ) throws XmlException 
    {
        int op = Counter.parseMode();

        ParagraphWriter wx = new ParagraphWriter();
        wx.setNode (node);
        wx.setIndex (point);

        final NamedNodeMap at = node.getAttributes();
        // Looked up in every mode; outside mode 0 its presence only decides whether the title
        // attribute is read, and source is then replaced by the element itself.
        Node source = at.getNamedItem(labels[1]);

        // in mode 0 the children are read from the attribute node itself
        if (op != 0) {
            if (source != null) {
                wx.setTitle(at.getNamedItem(labels[3]).getNodeValue());
            }
            source = node;
        }

        final NodeList nl = source.getChildNodes();
        for (int i = 0; i < nl.getLength(); ++i) {
            final String x = nl.item(i).getLocalName();

            // mode 0 only looks at the first child
            if (op == 0) {
                if (x.equals(labels[5])) {
                    wx.setSummary(ImageList.parse(nl.item(i), point));
                }
                break;
            }

            // Nodes without a local name, such as text nodes between elements, are skipped before
            // the name comparisons.
            if (x == null) {
                continue;
            }

            // Both checks run for every child, and a later match replaces the value set by an
            // earlier one, so the last matching child wins.
            if (x.equals(labels[5])) {
                wx.setBody(BodyBlock.parse((nl.item(i)), point));
            }

            if (nl.item(i).getLocalName().equals(labels[4])) {
                wx.setSummary(ImageList.parse(nl.item(i), point));
            }
        }

        return wx;
    }
}
