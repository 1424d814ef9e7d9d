/*
 * Models an XML element whose text selects one of three modes, and builds one from a DOM node. The
 * static block must fill the string table first, because TAG_NAME, the mode keywords, the error
 * message and the first argument to the inherited signBytes are all read from it. fromNode copies
 * the first child's text into the identifier and maps it to MODE_SINGLE, MODE_NONE or MODE_MULTI,
 * and getMode then reports that choice.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class ModeElement extends SignatureBase {

    // Decodes the string table used by this class; it is split over two encoded strings.
    static {
        final String[] q = new String[5];
        int j = 0;
        int o = -1;
        String s = "";
        int k = 4;
        int l = s.length();
        int h = 110;
        boolean last = false;
        while (true) {
            // Slices run from ++o for k chars; this class starts with a 4-char slice, and each
            // later length is the code of the character that follows the previous slice.
            final char[] q1 = s.substring(++o, o + k).toCharArray();
            int i = 0;
            do {
                final int t;
                switch (i % 7) {
                case 0:
                    t = 15;
                    break;
                case 1:
                    t = 24;
                    break;
                case 2:
                    t = 7;
                    break;
                case 3:
                    t = 91;
                    break;
                case 4:
                    t = 82;
                    break;
                case 5:
                    t = 56;
                    break;
                default:
                    t = 33;
                    break;
                }
                // Each char is XORed with h ^ t, with t repeating every seven positions; the
                // second part changes h from 110 to 89, so the same position gets a different key
                // there.
                q1[i] ^= h ^ t;
                i++;
            } while (q1.length > i);
            q[j++] = new String(q1).intern();
            if ((o += k) < l) {
                k = s.charAt(o);
            } else if (!last) {
                s = "";
                l = s.length();
                // The second part starts over at offset 0, with a first slice of 39 chars.
                k = 39;
                o = -1;
                h = 89;
                last = true;
            } else {
                break;
            }
        }
        STRINGS = q;
        TAG_NAME = ModeElement.STRINGS[1];
    }
    
    public static final String TAG_NAME;

    /**
     * These are the values stored in mode; fromNode picks MODE_MULTI for any text that none of the
     * other cases match.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    private static final String[] STRINGS;
    
    private int mode;

    public ModeElement() {
        super();
        mode = MODE_NONE;
    }

    public static ModeElement fromNode(final Node node) throws XmlException {
        // When Config.isEnabled() is true, every !debug test fails, so the identifier is empty and
        // the mode becomes MODE_MULTI, even though an empty text maps to MODE_NONE when the flag
        // is false.
        final boolean debug = Config.isEnabled();
        if (node.getLocalName().equals(STRINGS[1])) {
            final ModeElement r = new ModeElement();
            r.setNode(node);
            
            final Node c = node.getChildNodes().item(0);
            // A missing first child gives an empty identifier instead of a read value.
            if (!debug && c != null) {
                r.setIdentifier(XmlSerializer.passThrough(c.getNodeValue()));
            } else {
                r.setIdentifier("");
            }
            
            // All checks ignore case: any case of entry 0 gives MODE_SINGLE, entry 4 or empty text
            // gives MODE_NONE, and any other text falls through to MODE_MULTI.
            if (!debug && r.getIdentifier().equalsIgnoreCase(STRINGS[0])) {
                r.mode = MODE_SINGLE;
            } else if (!debug && r.getIdentifier().equalsIgnoreCase(STRINGS[4])) {
                r.mode = MODE_NONE;
            } else if (!debug && r.getIdentifier().length() == 0) {
                r.mode = MODE_NONE;
            } else {
                r.mode = MODE_MULTI;
            }

            return r;
        }
        throw new XmlException(STRINGS[3]);
    }

    public int getMode() {
        return mode;
    }

    public byte[] encode(final String a2, final String a3) {
        return signBytes(STRINGS[2], a2, a3);
    }
    
}
