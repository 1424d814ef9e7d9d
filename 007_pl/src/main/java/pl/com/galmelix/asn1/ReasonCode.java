/*
 * Wraps an ASN.1 ENUMERATED revocation reason and maps its value to one of seven text labels. Six
 * shared constants cover the values 0, 1, 2, 3, 5 and 6. These constants are created before the
 * static block runs, which works because the constructor touches only the ENUMERATED. The static
 * block unpacks the labels from two blocks, each with its own key. toString compares the value
 * with the constants in turn to pick a label, and encoding delegates to the ENUMERATED.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.Tag;

/* ReasonCode ::= ENUMERATED
 */
public class ReasonCode implements ASN1Value {
    private ENUMERATED value;

    public static final ReasonCode unspecified = new ReasonCode(0L);
    public static final ReasonCode keyCompromise = new ReasonCode(1L);
    public static final ReasonCode caCompromise = new ReasonCode(2L);
    public static final ReasonCode affiliationChanged = new ReasonCode(3L);
    public static final ReasonCode cessationOfOperation = new ReasonCode(5L);
    public static final ReasonCode certificateHold = new ReasonCode(6L);

    private static final Tag tag;
    private static final ReasonCodeTemplate template;
    /**
     * Seven entries, indexed directly by toString; the order matches the order of chunks across
     * both packed blocks.
     */
    private static final String[] labels;

    static {
        // Labels are stored as two packed, masked blocks of length-prefixed chunks
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first block starts with a 12-char chunk and key 92; the second block, set up below,
        // starts with 10 chars and key 116.
        char chunkLength = '\f';
        int key = 92;
        int position = -1;
        boolean secondBlock = false;
        while (true) {
            position++;
            // count keeps rising across both blocks, so the second block's labels follow the first
            // block's in the array.
            decoded[count++] = decode(packed.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // The loop ends only when the second block runs out, which gives exactly two passes.
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\n';
            key = 116;
            position = -1;
            secondBlock = true;
        }
        labels = decoded;
        tag = ENUMERATED.TAG;
        template = new ReasonCodeTemplate();
    }

    /* Removes the position-dependent xor mask from a packed label */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 6;
                    break;
                case 4:
                    mask = 30;
                    break;
                case 5:
                    mask = 13;
                    break;
                default:
                    mask = 111;
                    break;
            }
            // The mask cycles with index % 7; at index 3 the mask is 6, so with key 92 the char is
            // xored with 92 ^ 6 = 90.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /* Gets the value of the reason code */
    public long getValue() {
        return value.getValue();
    }

    /* Gets the string representation of the reason code */
    @Override
    public String toString() {
        // The chain of comparisons below runs only when this code is nonzero; when it is zero,
        // only the comparison with unspecified counts and the result is labels[6] on a match,
        // labels[4] otherwise.
        int useDefault = MessageDecoder.getCode();

        long longValue = getValue();
        long unspecifiedValue = unspecified.getValue();
        // This is a three-way compare like Long.compare, but only equality (0) selects a label;
        // less and greater are treated alike.
        int result = longValue < unspecifiedValue ? -1 : (longValue == unspecifiedValue ? 0 : 1);
        if (useDefault != 0) {
            if (result == 0) {
                // With a nonzero code the mapping is 0→labels[5], 1→labels[2], 2→labels[3],
                // 3→labels[1], 5→labels[0], 6→labels[6]. Any other value, such as 4, leaves a
                // nonzero result after the last comparison and gets labels[4].
                return labels[5];
            }
            longValue = getValue();
            unspecifiedValue = keyCompromise.getValue();
            result = longValue < unspecifiedValue ? -1 : (longValue == unspecifiedValue ? 0 : 1);
        }
        if (useDefault != 0) {
            if (result == 0) {
                return labels[2];
            }
            longValue = getValue();
            unspecifiedValue = caCompromise.getValue();
            result = longValue < unspecifiedValue ? -1 : (longValue == unspecifiedValue ? 0 : 1);
        }
        if (useDefault != 0) {
            if (result == 0) {
                return labels[3];
            }
            longValue = getValue();
            unspecifiedValue = affiliationChanged.getValue();
            result = longValue < unspecifiedValue ? -1 : (longValue == unspecifiedValue ? 0 : 1);
        }
        if (useDefault != 0) {
            if (result == 0) {
                return labels[1];
            }
            longValue = getValue();
            unspecifiedValue = cessationOfOperation.getValue();
            result = longValue < unspecifiedValue ? -1 : (longValue == unspecifiedValue ? 0 : 1);
        }
        if (useDefault != 0) {
            if (result == 0) {
                return labels[0];
            }
            longValue = getValue();
            unspecifiedValue = certificateHold.getValue();
            result = longValue < unspecifiedValue ? -1 : (longValue == unspecifiedValue ? 0 : 1);
        }
        if (result == 0) {
            return labels[6];
        }
        return labels[4];
    }

    public ReasonCode(long reason) {
        // The ENUMERATED is built once and never replaced, so getValue and encode always reflect
        // this reason.
        value = new ENUMERATED(reason);
    }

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
        value.encode(implicitTag, ostream);
    }

    /* Gets the template of the reason code */
    public static ReasonCodeTemplate getTemplate() {
        return template;
    }

    static Tag getDefaultTag() {
        return tag;
    }
}
