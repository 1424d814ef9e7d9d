/*
 * Pairs an object identifier with an arbitrary ASN.1 value and encodes them as a two-element
 * SEQUENCE built once in the constructor. NameValueTemplate decodes the same layout back into
 * instances, and SettingsRecord carries one of these under an [0] EXPLICIT tag. The two identifier
 * constants, VALUE and KEY, are created from strings unmasked by the static block.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class NameValue implements ASN1Value {

    public OBJECT_IDENTIFIER getName() {
        return name;
    }

    public ANY getValue() {
        return value;
    }

    /**
     * Elements are added in the order the template expects: the identifier first, then the value.
     */
    public NameValue(OBJECT_IDENTIFIER name, ANY value) {
        this.name = null;
        this.value = null;
        encoder = new SEQUENCE();
        this.name = name;
        encoder.addElement(name);
        this.value = value;
        encoder.addElement(value);
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream os) throws IOException {
        encode(tag, os);
    }

    @Override
    public void encode(Tag astag, OutputStream os) throws IOException {
        encoder.encode(astag, os);
    }

    private OBJECT_IDENTIFIER name;
    private ANY value;
    private SEQUENCE encoder;

    private static final NameValueTemplate template = new NameValueTemplate();

    public static NameValueTemplate getTemplate() {
        return template;
    }

    static Tag getSequenceTag() {
        return tag;
    }

    private static final Tag tag = SEQUENCE.TAG;

    public static final OBJECT_IDENTIFIER VALUE;

    public static final OBJECT_IDENTIFIER KEY;

    static {
        String[] decoded = new String[2];
        // One packed run supplies both strings; the returned count is not needed because the table
        // size is fixed at two.
        decodeStrings("", 18, 83, decoded, 0);
        // Index 0 of the unmasked table becomes VALUE and index 1 becomes KEY; OBJECT_IDENTIFIER
        // parses each string as a dotted identifier.
        VALUE = new OBJECT_IDENTIFIER(decoded[0]);
        KEY = new OBJECT_IDENTIFIER(decoded[1]);
    }

    // Unmasks a packed string table; every entry after the first is preceded by its length
    private static int decodeStrings(String pool, int length, int key, String[] out, int count) {
        int pos = 0;
        while (true) {
            char ac[] = pool.substring(pos, pos + length).toCharArray();
            int j = 0;
            do {
                int k;
                switch (j % 7) {
                case 0:
                    k = 50;
                    break;

                case 1:
                    k = 56;
                    break;

                case 2:
                    k = 12;
                    break;

                case 3:
                    k = 59;
                    break;

                case 4:
                    k = 111;
                    break;

                case 5:
                    k = 19;
                    break;

                default:
                    k = 21;
                    break;
                }
                // This is the same masking as in Mode's decoder but with its own seven-constant
                // cycle, so a table packed for one class cannot be read by the other.
                ac[j] = (char) (ac[j] ^ (key ^ k));
                j++;
            } while (j < ac.length);
            out[count++] = new String(ac).intern();
            pos += length;
            if (pos >= pool.length()) {
                return count;
            }
            length = pool.charAt(pos);
            pos++;
        }
    }

}
