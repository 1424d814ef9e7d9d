/*
 * Wraps an already-encoded octet string as the bit string of a two-part DER SEQUENCE. The
 * constructor decodes the bytes once and builds an inner SEQUENCE of a fixed label OID and a
 * caller-given payload OID. Both encode methods then emit SEQUENCE { that inner SEQUENCE, the bit
 * string }. The label text is computed by the static initializer before any instance can exist, so
 * every instance uses the same label.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;

public class RawAsnBlock implements ASN1Value {
    private static final long serialVersionUID = 2312927005059826384L;
    private SEQUENCE sequence;
    private OBJECT_IDENTIFIER label;
    private OBJECT_IDENTIFIER payload;

    private BIT_STRING decoded;

    public BIT_STRING getDecoded() {
        return decoded;
    }

    public RawAsnBlock(byte[] encoded, OBJECT_IDENTIFIER payload) throws InvalidBERException {
        OCTET_STRING seq = (OCTET_STRING) ASN1Utils.decode(OCTET_STRING.getTemplate(), encoded);
        // The second argument 0 means no unused trailing bits, so the bit string carries exactly
        // the octet string's bytes; getDecoded hands out this same object.
        decoded = new BIT_STRING(seq.toByteArray(), 0);
        sequence = new SEQUENCE();
        // LABEL_VALUE is parsed as dotted OID text; the static block has already assigned it by
        // the time any constructor runs.
        label = new OBJECT_IDENTIFIER(LABEL_VALUE);
        this.payload = payload;
        sequence.addElement(label);
        sequence.addElement(this.payload);
    }

    public static final Tag tag = SEQUENCE.TAG;
    private static final String LABEL_VALUE;

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        // A fresh outer SEQUENCE is built on each call with the inner sequence first and the bit
        // string second; implicitTag replaces only the tag of that outer SEQUENCE.
        SEQUENCE newSeq = new SEQUENCE();
        newSeq.addElement(sequence);
        newSeq.addElement(decoded);
        newSeq.encode(implicitTag, ostream);
    }

    static {
        {
            char[] chars = "".toCharArray();
            int index = 0;
            int value;
            // XOR-decodes the label; the first character is always processed
            do {
                value = (int) chars[index];
                switch (index % 7) {
                    case 0:
                        value ^= 0x7e;
                        break;
                    case 1:
                        value ^= 0x5c;
                        break;
                    case 2:
                        value ^= 0x6f;
                        break;
                    case 3:
                        value ^= 0x4a;
                        break;
                    case 4:
                        value ^= 0x2a;
                        break;
                    case 5:
                        value ^= 0x1d;
                        break;
                    default:
                        value ^= 0x7b;
                        break;
                }
                // Each character is XORed with a key picked by index % 7 and then with 0x3a, so
                // the per-position key pattern repeats every seven characters.
                chars[index] = (char) (value ^ 0x3a);
                index++;
            } while (index < chars.length);
            // The interned result is stored once in the final field LABEL_VALUE, which can only be
            // assigned here.
            String text = new String(chars).intern();
            chars = null;
            LABEL_VALUE = text;
        }
    }
}
