/*
 * Holds two GeneralizedTime values, encoded as a SEQUENCE of first and then second under the
 * universal SEQUENCE tag. toString builds its text from a five-entry strings table and changes
 * shape with the global mode in TaggedValue. The table is filled when the class loads, by two
 * unpack calls that write consecutive slots.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;

public class Sequence implements ASN1Value {
    private GeneralizedTime first;
    
    private GeneralizedTime second;
    
    /**
     * The constructor replaces this SEQUENCE with a new one, so the initializer's object is never
     * used.
     */
    private SEQUENCE encoder = new SEQUENCE();
    public static final Tag TAG;
    private static final SequenceDecoder DECODER;
    private static final String[] strings;

    public Sequence(final GeneralizedTime first, final GeneralizedTime second) {
        encoder = new SEQUENCE();
        this.second = second;
        this.first = first;
        // Adding first before second fixes the encoding order, which must match SequenceDecoder.
        encoder.addElement(first);
        encoder.addElement(second);
    }

    public GeneralizedTime getFirst() {
        return first;
    }

    public GeneralizedTime getSecond() {
        return second;
    }

    @Override
    public void encode(final OutputStream stream) throws IOException {
        encoder.encode(stream);
    }

    @Override
    public void encode(final Tag tag, final OutputStream stream) throws IOException {
        encoder.encode(tag, stream);
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    public static SequenceDecoder getDecoder() {
        return DECODER;
    }

    @Override
    public String toString() {
        // Read on each call, so a later TaggedValue.setMode changes the output of objects that
        // already exist.
        final int mode = TaggedValue.getMode();
        StringBuilder buff = new StringBuilder();
        buff.append(strings[1]);
        GeneralizedTime selected = first;
        // With mode 0 both time parts may appear and selected moves to second. With any other mode
        // the strings[2] part is skipped and selected stays first, so the null check below depends
        // on first.
        if (mode == 0) {
            if (first != null) {
                buff.append(strings[2]).append(first).append(strings[4]);
            }
            selected = second;
        }
        if (selected != null) {
            buff.append(strings[3]).append(second);
        }
        buff.append(strings[0]);
        return buff.toString();
    }

    /**
     * Splits a packed text into segments, each one after a char holding its length
     * (the first length is given), deciphers them into target from start on and
     * returns the next free index.
     */
    private static int unpack(final String packed, final int firstLength, final int mask, final String[] target, final int start) {
        int next = start;
        int length = firstLength;
        int position = 0;
        while (true) {
            // Precondition: position + length must not pass the end of packed, or substring
            // throws.
            target[next++] = decipher(packed.substring(position, position + length), mask);
            position += length;
            // A segment that ends exactly at the end of packed stops the loop, so no length char
            // follows the last segment.
            if (position >= packed.length()) {
                return next;
            }
            // The length char is consumed, so the next segment starts right after it. Example:
            // firstLength 3 with packed made of three chars, a char of value 2, and two chars
            // fills two slots and returns start + 2.
            length = packed.charAt(position++);
        }
    }

    /**
     * Deciphers a text whose chars are XORed with the mask and a key repeating every seven chars.
     */
    private static String decipher(final String cipherText, final int mask) {
        char[] chars = cipherText.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            // At n = 8, keyAt gives 122 (8 % 7 = 1), so with mask 69 that char is XORed with 69 ^
            // 122.
            chars[n] ^= mask ^ keyAt(n);
        }
        return new String(chars).intern();
    }

    private static int keyAt(final int position) {
        switch (position % 7) {
            case 0:
                return 74;
            case 1:
                return 122;
            case 2:
                return 30;
            case 3:
                return 46;
            case 4:
                return 28;
            case 5:
                return 44;
            default:
                return 57;
        }
    }

    static {
        String[] decoded = new String[5];
        // The first call starts at slot 0 and returns the next free slot, where the second call
        // continues. Together they must fill all five slots that toString reads.
        int next = unpack("", 3, 69, decoded, 0);
        unpack("", 13, 41, decoded, next);
        strings = decoded;
        TAG = SEQUENCE.TAG;
        DECODER = new SequenceDecoder();
    }
}
