/*
 * Models an XML element that holds a plain text value, and builds one from a DOM node. A static
 * block first fills a three-entry string table from a single encoded string. The tag name, the
 * accepted local name, the signBytes argument and the error message all come from that table.
 * fromNode stores the first child's text as the identifier, and encode passes table entry 1
 * together with its two arguments to the inherited signBytes.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class StringElement extends SignatureBase {
    
    // Decodes the string table used by this class.
    static {
        final String[] q = new String[3];
        int j = 0;
        int o = -1;
        final String s = "";
        int k = 42;
        final int l = s.length();
        while (true) {
            // This is the single-part variant: the first slice is 42 chars, and each later slice
            // length is the code of the char that follows the previous slice.
            final char[] q1 = s.substring(++o, o + k).toCharArray();
            int i = 0;
            do {
                final int t;
                switch (i % 7) {
                case 0:
                    t = 14;
                    break;
                case 1:
                    t = 79;
                    break;
                case 2:
                    t = 3;
                    break;
                case 3:
                    t = 120;
                    break;
                case 4:
                    t = 58;
                    break;
                case 5:
                    t = 98;
                    break;
                default:
                    t = 97;
                    break;
                }
                // A fixed base key of 43 is XORed with the seven-step cycle, so position 0 uses 43
                // ^ 14 = 37.
                q1[i] ^= 43 ^ t;
                i++;
            } while (q1.length > i);
            q[j++] = new String(q1).intern();
            // The loop ends once the offset passes the end of the encoded string; the table size
            // of 3 has to match the number of slices.
            if ((o += k) >= l) {
                break;
            }
            k = s.charAt(o);
        }
        STRINGS = q;
        TAG_NAME = StringElement.STRINGS[1];
    }
    
    public static final String TAG_NAME;
    
    private static final String[] STRINGS;
    
    public StringElement() {
        super();
    }
    
    /**
     * Assigns the inherited identifier field directly rather than through setIdentifier, and does
     * not call setNode.
     */
    public StringElement(final String i) {
        identifier = i;
    }
    
    public byte[] encode(final String a2, final String a3) {
        return signBytes(STRINGS[1], a2, a3);
    }
    
    public static StringElement fromNode(final Node node) throws XmlException {
        final boolean debug = Config.isEnabled();
        // The accepted local name is table entry 2, while TAG_NAME and encode use entry 1.
        if (node.getLocalName().equals(STRINGS[2])) {
            final StringElement r = new StringElement();
            r.setNode(node);
            
            final Node c = node.getChildNodes().item(0);
            // When Config.isEnabled() is true, or when there is no child node, the identifier is
            // the empty string.
            if (!debug && c != null) {
                r.setIdentifier(XmlSerializer.passThrough(c.getNodeValue()));
            } else {
                r.setIdentifier("");
            }
            
            return r;
        }
        throw new XmlException(STRINGS[0]);
    }
    
}
