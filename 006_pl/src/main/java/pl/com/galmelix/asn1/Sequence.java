/*
 * Pairs two GeneralizedTime values into one ASN.1 value whose encoding is a SEQUENCE holding the
 * first value and then the second. The constructor fills an internal JSS SEQUENCE once. Both
 * encode methods hand off to that SEQUENCE, so the encoded output and the getters always reflect
 * the same two values. toString builds text from labels unpacked when the class loads, and whether
 * the first time appears in that text depends on the static flags held by Wrapper.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;

public class Sequence implements ASN1Value {

    public static final Tag TAG = SEQUENCE.TAG;

    private static final SequenceDecoder DECODER = new SequenceDecoder();

    @Override
    public Tag getTag() {
        return TAG;
    }

    /**
     * Elements are added only in the constructor, first and then second. That order fixes the
     * encoded order even though the fields are assigned the other way round.
     */
    private SEQUENCE encoder = new SEQUENCE();

    public Sequence(final GeneralizedTime aFirst, final GeneralizedTime aSecond) {
        second = aSecond;
        first = aFirst;
        encoder.addElement(aFirst);
        encoder.addElement(aSecond);
    }

    private GeneralizedTime first;

    public GeneralizedTime getFirst() {
        return first;
    }

    private GeneralizedTime second;

    public GeneralizedTime getSecond() {
        return second;
    }

    @Override
    public void encode(final OutputStream out) throws IOException {
        encoder.encode(out);
    }

    @Override
    public void encode(final Tag tag, final OutputStream out)
            throws IOException {
        // Writes the same content under the supplied tag instead of the SEQUENCE tag, so the pair
        // can be written under an implicit tag.
        encoder.encode(tag, out);
    }

    /**
     * Returns one decoder instance shared by all callers.
     */
    public static SequenceDecoder getDecoder() {
        return DECODER;
    }

    @Override
    public String toString() {

        // A null array set through Wrapper.setFlags hides the first time, and any non-null array
        // shows it; only the array's nullness is checked here.
        int[] flags = Wrapper.getFlags();

        StringBuilder out = new StringBuilder();

        out.append(labels[2]);

        // line decides whether the second part is written. With flags set it becomes second;
        // otherwise it stays first, and the test below then checks first.
        GeneralizedTime line = first;

        if (flags != null) {
            if (line != null) {
                out.append(labels[4]);
                out.append(first);
                out.append(labels[1]);
            }
            line = second;
        }

        if (line != null) {
            out.append(labels[0]);
            out.append(second);
        }

        out.append(labels[3]);

        return out.toString();
    }

    /**
     * Filled once at class load; toString joins the fragments at indexes 0 to 4.
     */
    private static final String[] labels = decodeLabels();

    // Labels are stored encrypted in two packed strings; each segment after the
    // first is preceded by a character holding its length.
    private static String[] decodeLabels() {
        String[] strings = new String[5];
        // The returned count is the next free slot, so the second call appends after the first
        // call's strings; together the two calls have only five slots to fill.
        int count = unpack("", 13, 2, strings, 0);
        unpack("", 3, 127, strings, count);
        return strings;
    }

    private static int unpack(final String packed, int length, final int key,
                              final String[] out, int count) {
        // Example: with length 13 the first segment is chars 0 to 12, char 13 holds the next
        // length n, and that segment runs from char 14 to char 13+n.
        int position = 0;
        while (true) {
            out[count++] = decrypt(packed.substring(position, position + length), key);
            position += length;
            if (position >= packed.length()) {
                return count;
            }
            length = packed.charAt(position);
            position++;
        }
    }

    /**
     * Each char is XORed with key XOR a mask chosen by index modulo 7, and XOR undoes itself.
     * Example: key 2 at index 8 uses mask 14, so the char is XORed with 12.
     */
    private static String decrypt(final String text, final int key) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 17;
                    break;
                case 1:
                    mask = 14;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 44;
                    break;
                case 4:
                    mask = 27;
                    break;
                case 5:
                    mask = 64;
                    break;
                default:
                    mask = 90;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // Interned so that equal labels share one String instance.
        return new String(chars).intern();
    }

}
