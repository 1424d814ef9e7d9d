package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SectionWriter extends AbstractXmlNode {

    private HeaderBlock header = null;
    private FooterBlock footer = null;
    
    private static final String[] labels;
    static {
        String[] decoded = new String[4];
        int count = unpack("", '\u000b', 15, decoded, 0);
        unpack("", '\u0005', 104, decoded, count);
        labels = decoded;
    }
    public static final String closeTag = labels[1];

    /**
     * Decodes the parts of a packed string into {@code out}, starting at {@code count}.
     * The first part has {@code firstLength} characters, every later part is preceded by its length.
     */
    private static int unpack(String packed, char firstLength, int key, String[] out, int count) {
        int length = packed.length();
        char partLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 117;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 71;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            } while (++j < chars.length);
            out[count++] = new String(chars).intern();
            pos += partLength;
            if (pos >= length) {
                return count;
            }
            partLength = packed.charAt(pos);
        }
    }


    public HeaderBlock getHeader() {
        return header;
    }

    public FooterBlock getFooter() {
        return footer;
    }

    public void setHeader(HeaderBlock header) {
        this.header = header;
    }

    public void setFooter(FooterBlock footer) {
        this.footer = footer;
    }

    public byte[] serialize (String sep, String encoding, String version) {
        
        int op = Counter.serializeMode();
        XmlWriter xmlWriter
            = new XmlWriter (encoding, version);
        

        xmlWriter.writePrefixed ((sep + labels[0]), dirty);
        
        // in mode 0 a present footer replaces the header
        if (op == 0 && this.footer != null) {
            xmlWriter.writeRawBytes(
                footer.serialize(
                    sep, (encoding + ""), version
                )
            );
        } else if (this.header != null) {
            xmlWriter.writeRawBytes(
                header.serialize(
                    sep, (encoding + ""), version
                )
            );
        }

        xmlWriter.writeOpenTag(sep + labels[1]);

        
        return xmlWriter.getOutput ( );
    }

    
    public static SectionWriter fromNode (Node node, int po
    
    ) throws XmlException { 
        int op = Counter.parseMode();
                                        
        SectionWriter wx = new SectionWriter();
    
        final NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); ++i) {
            final String x = nl.item(i).getLocalName();

            // mode 0 only looks at the first child
            if (op == 0) {
                if (x.equals(labels[3])) {
                    wx.setHeader(HeaderBlock.fromNode((nl.item(i)), po));
                }
                break;
            }

            if (x == null) {
                continue;
            }

            if (x.equals(labels[3])) {
                wx.setFooter(FooterBlock.fromNode((nl.item(i)), po));
            } else if (x.equals(labels[2])) {
                wx.setHeader(HeaderBlock.fromNode((nl.item(i)), po));
            }
        }
        
        return wx;
    }
}
