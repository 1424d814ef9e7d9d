/*
 * Represents an ASN.1 SEQUENCE of an object identifier followed by an octet-string parameter. The
 * elements go into a JSS SEQUENCE once, in the constructor, and both encode methods write that
 * SEQUENCE. The static initializer runs once per class load. It unpacks two identifier strings
 * into primaryOid and secondaryOid, sets the tag to SEQUENCE.TAG and creates the shared Content
 * template.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;

/* AlgorithmIdentifier ::= SEQUENCE {oid, params}
 */
public class AlgorithmIdentifier implements ASN1Value {
    private OBJECT_IDENTIFIER oid = null;
    private OCTET_STRING params = null;
    /**
     * Holds the elements the encode methods write; it is filled only by the constructor, so the
     * encoding is fixed at construction.
     */
    private SEQUENCE encoder = new SEQUENCE();

    // Algorithms:
    public static final OBJECT_IDENTIFIER primaryOid;
    public static final OBJECT_IDENTIFIER secondaryOid;

    private static final Tag tag;
    private static final Content template;

    /* Returns the OID of this algorithm identifier */
    public OBJECT_IDENTIFIER getOid() {
        return oid;
    }

    /* Returns the parameters of this algorithm identifier */
    public OCTET_STRING getParams() {
        return params;
    }

    /* Initializes the algorithm identifier by its OID and parameters */
    public AlgorithmIdentifier(OBJECT_IDENTIFIER oid, OCTET_STRING params) {
        this.oid = oid;
        // The order of the two addElement calls fixes the element order in the output: oid first,
        // then params.
        encoder.addElement(oid);
        this.params = params;
        encoder.addElement(params);
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        // Routes through the implicit-tag overload with the SEQUENCE tag, so both encode paths
        // write the same bytes from encoder.
        encode(tag, ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        encoder.encode(implicitTag, ostream);
    }

    /* Gets the template of the algorithm identifier */
    public static Content getTemplate() {
        return template;
    }

    static Tag getDefaultTag() {
        return tag;
    }

    /* Removes the position-dependent xor mask from a packed identifier */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 43;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 105;
                    break;
                case 3:
                    mask = 52;
                    break;
                case 4:
                    mask = 58;
                    break;
                case 5:
                    mask = 109;
                    break;
                default:
                    mask = 100;
                    break;
            }
            // Each char is xored with key ^ mask, and the mask cycles with index % 7; for index 8
            // and key 60 the mask is 70, so the char is xored with 60 ^ 70 = 122.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }

    static {
        // Identifiers are stored as a packed, masked block of length-prefixed chunks
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Length of the first chunk; each later length is read from the char that follows the
        // previous chunk.
        char chunkLength = '\u0012';
        // Position starts at -1 and is incremented before each substring, which steps over the
        // length char: the first chunk spans 0..17, the next length is read at 18 and the next
        // chunk starts at 19.
        int position = -1;
        while (true) {
            position++;
            // The decoded array is sized for two chunks, one for each identifier built below.
            decoded[count++] = decode(packed.substring(position, position + chunkLength), 60);
            position += chunkLength;
            if (position >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        // Each unpacked string is parsed by the JSS OBJECT_IDENTIFIER string constructor.
        primaryOid = new OBJECT_IDENTIFIER(decoded[0]);
        secondaryOid = new OBJECT_IDENTIFIER(decoded[1]);
        tag = SEQUENCE.TAG;
        template = new Content();
    }
}
