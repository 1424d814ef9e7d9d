/*
 * Models an XML element that carries a text value, and builds one from a DOM node. The static
 * block fills a three-entry string table before use. Entry 1 is both TAG_NAME and the local name
 * fromNode accepts, entry 2 is the first argument encode passes to the inherited signBytes, and
 * entry 0 is the error text. fromNode stores the first child's text as the identifier unless
 * Config.isEnabled() is true or the node has no children.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class ValueElement2 extends SignatureBase {

    // Decodes the string table used by this class.
    static {
        final String[] q = new String[3];
        int j = 0;
        int o = -1;
        final String s = "";
        int k = 53;
        final int l = s.length();
        while (true) {
            // The first slice is 53 chars; each later slice's length is the code of the char just
            // after the previous slice, which ++o then skips.
            final char[] q1 = s.substring(++o, o + k).toCharArray();
            int i = 0;
            do {
                final int t;
                switch (i % 7) {
                case 0:
                    t = 76;
                    break;
                case 1:
                    t = 69;
                    break;
                case 2:
                    t = 54;
                    break;
                case 3:
                    t = 103;
                    break;
                case 4:
                    t = 98;
                    break;
                case 5:
                    t = 96;
                    break;
                default:
                    t = 77;
                    break;
                }
                // The key for each position is 79 ^ t, so position 0 uses 79 ^ 76 = 3.
                q1[i] ^= 79 ^ t;
                i++;
            } while (q1.length > i);
            q[j++] = new String(q1).intern();
            if ((o += k) >= l) {
                break;
            }
            k = s.charAt(o);
        }
        STRINGS = q;
        TAG_NAME = ValueElement2.STRINGS[1];
    }

    public static final String TAG_NAME;
    
    private static final String[] STRINGS;
    
    public byte[] encode(final String a2, final String a3) {
        return signBytes(STRINGS[2], a2, a3);
    }
    
    public static ValueElement2 fromNode(final Node node) throws XmlException {
        final boolean debug = Config.isEnabled();
        if (node.getLocalName().equals(STRINGS[1])) {
            // The class declares no constructor, so the implicit one is used here and the
            // identifier is set only below.
            final ValueElement2 r = new ValueElement2();
            r.setNode(node);
            
            final Node c = node.getChildNodes().item(0);
            if (!debug && c != null) {
                r.setIdentifier(XmlSerializer.passThrough(c.getNodeValue()));
            } else {
                r.setIdentifier("");
            }
            
            return r;
        }
        // Any other local name is rejected, with entry 0 as the message.
        throw new XmlException(STRINGS[0]);
    }
    
}
