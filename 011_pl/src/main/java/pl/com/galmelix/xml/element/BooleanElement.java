/*
 * Models an XML element that carries a boolean flag, and builds one from a DOM node. The static
 * block fills a private string table before any other code in the class runs. The tag name, the
 * first argument to the inherited signBytes, the text compared for true, a fallback identifier and
 * the error message all come from that table. setEnabled keeps the inherited identifier in step
 * with the flag, while fromNode sets the flag and identifier from the node's first child, with a
 * Config switch deciding which identifier is kept.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class BooleanElement extends SignatureBase {
    
    // Decodes the string table used by this class; it is split over two encoded strings.
    static {
        final String[] q = new String[5];
        int j = 0;
        int o = -1;
        String s = "";
        int k = 13;
        int l = s.length();
        int h = 48;
        boolean last = false;
        while (true) {
            // ++o runs before o + k is computed, so each slice is s[o, o+k); afterwards o += k
            // lands on the next character, whose code is the length of the next slice and which
            // the next ++o skips. For example, the first slice here covers offsets 0–12, offset 13
            // holds the next length, and that slice starts at 14.
            final char[] q1 = s.substring(++o, o + k).toCharArray();
            int i = 0;
            do {
                final int t;
                switch (i % 7) {
                case 0:
                    t = 113;
                    break;
                case 1:
                    t = 27;
                    break;
                case 2:
                    t = 28;
                    break;
                case 3:
                    t = 12;
                    break;
                case 4:
                    t = 41;
                    break;
                case 5:
                    t = 84;
                    break;
                default:
                    t = 115;
                    break;
                }
                // The key is h ^ t, with t repeating every seven positions, so in this part
                // positions 0 and 7 both use 48 ^ 113 = 65.
                q1[i] ^= h ^ t;
                i++;
            } while (q1.length > i);
            q[j++] = new String(q1).intern();
            if ((o += k) < l) {
                k = s.charAt(o);
            } else if (!last) {
                s = "";
                l = s.length();
                k = 4;
                o = -1;
                h = 15;
                last = true;
            } else {
                break;
            }
        }
        STRINGS = q;
        TAG_NAME = BooleanElement.STRINGS[0];
    }
    
    public static final String TAG_NAME;
    
    private static final String[] STRINGS;
    
    /**
     * Mirrors the identifier: setEnabled writes both, whereas fromNode sets this field from the
     * child text without going through setEnabled.
     */
    private boolean enabled;

    public BooleanElement() {
        super();
        enabled = false;
    }

    /**
     * Goes through setEnabled so the identifier becomes "true" or "false" at once; the no-arg
     * constructor sets only the flag.
     */
    public BooleanElement(final boolean e) {
        setEnabled(e);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean e) {
        enabled = e;
        identifier = Boolean.toString(e);
    }

    public byte[] encode(final String a2, final String a3) {
        return signBytes(STRINGS[2], a2, a3);
    }
    
    public static BooleanElement fromNode(final Node node) throws XmlException {
        // Case by case: with the flag false, the child text sets enabled but the identifier is
        // then overwritten with table entry 1. With the flag true and a child present, the child
        // text stays as the identifier. With the flag true and no child, enabled stays false and
        // the identifier is entry 1.
        final boolean debug = Config.isDisabled();
        if (node.getLocalName().equals(STRINGS[0])) {
            final BooleanElement r = new BooleanElement();
            r.setNode(node);
            
            final Node c = node.getChildNodes().item(0);
            if (!debug || c != null) {
                final String text = XmlSerializer.passThrough(c.getNodeValue());
                r.setIdentifier(text);
                // The comparison ignores case, so any case variant of entry 3 enables the flag and
                // every other text leaves it false.
                r.enabled = text.equalsIgnoreCase(STRINGS[3]);
                if (debug) {
                    return r;
                }
            }
            r.setIdentifier(STRINGS[1]);
            
            return r;
        }
        // A node whose local name differs from table entry 0 (TAG_NAME) is rejected with the
        // table's error text.
        throw new XmlException(STRINGS[4]);
    }
    
}
