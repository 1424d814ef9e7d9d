/*
 * Wraps a Payload as an ASN.1 value that encodes as a CHOICE carrying tag 0 around the payload.
 * The static flags array is shared with Sequence. Whether it is null switches, for every instance
 * of both classes, whether toString shows the CHOICE part here and the first time in Sequence.
 * WrapperDecoder builds instances from decoded input. Labels for toString are unpacked once at
 * class load, using the same segment scheme as Sequence with other keys and masks.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.Tag;

public class Wrapper implements ASN1Value {

    public Wrapper(final Payload aPayload) {
        payload = aPayload;
        // The CHOICE is fixed at construction, and both getTag and encode read it, so the payload
        // cannot be swapped afterwards.
        sequence = new CHOICE(new Tag(0), aPayload);
    }

    private CHOICE sequence;

    private Payload payload;

    public Payload getPayload() {
        return payload;
    }

    @Override
    public void encode(final OutputStream out) throws IOException {
        sequence.encode(out);
    }

    @Override
    public void encode(final Tag tag, final OutputStream out)
            throws IOException {
        // The supplied tag is ignored, so the output always carries the CHOICE's own tag 0.
        encode(out);
    }

    @Override
    public Tag getTag() {
        return sequence.getTag();
    }

    @Override
    public String toString() {

        StringBuilder out = new StringBuilder();

        return describe(out);
    }

    private String describe(StringBuilder out) {

        int[] flags = getFlags();

        out.append(labels[0]);

        // Null flags drop the bracketed CHOICE section; the default four-element array keeps it.
        if (flags != null) {
            if (sequence != null) {
                out.append(labels[4]);
                out.append(sequence);
                out.append(labels[3]);
            }
        }

        // With a null payload, only the opening and closing labels are written, plus the CHOICE
        // part when flags are set.
        if (payload != null) {
            out.append(labels[2]);
            out.append(payload);
        }

        out.append(labels[1]);

        return out.toString();
    }

    private static final String[] labels = decodeLabels();

    /**
     * Static and mutable, so setFlags affects all Wrapper and Sequence instances at once,
     * including ones already built. Only whether the array is null is ever tested.
     */
    private static int[] flags = new int[4];

    public static void setFlags(int[] flags) {
        Wrapper.flags = flags;
    }

    public static int[] getFlags() {
        return flags;
    }

    // Labels are stored encrypted in two packed strings; each segment after the
    // first is preceded by a character holding its length.
    private static String[] decodeLabels() {
        String[] strings = new String[5];
        // The second call continues at the slot count returned by the first.
        int count = unpack("", 17, 57, strings, 0);
        unpack("", 2, 32, strings, count);
        return strings;
    }

    private static int unpack(final String packed, int length, final int key,
                              final String[] out, int count) {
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
     * Uses the same XOR scheme as Sequence with other masks. Example: key 57 at index 3 uses mask
     * 110, so the char is XORed with 57 XOR 110 = 87.
     */
    private static String decrypt(final String text, final int key) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 39;
                    break;
                case 1:
                    mask = 86;
                    break;
                case 2:
                    mask = 4;
                    break;
                case 3:
                    mask = 110;
                    break;
                case 4:
                    mask = 71;
                    break;
                case 5:
                    mask = 9;
                    break;
                default:
                    mask = 13;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

}
