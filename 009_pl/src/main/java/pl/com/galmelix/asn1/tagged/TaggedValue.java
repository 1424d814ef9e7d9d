/*
 * Wraps a Bundle in a CHOICE under context tag 0 and delegates tag lookup and encoding to that
 * CHOICE. It also owns a static mode shared by the whole process: Sequence.toString and
 * TaggedDecoder.decode read it, and here it decides, through modeCode, whether toString includes
 * the CHOICE. toString draws its text from a five-entry strings table, filled once when the class
 * loads by two unpack calls.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.CHOICE;

import pl.com.galmelix.asn1.cert2.Bundle;

public class TaggedValue implements ASN1Value {
    private Bundle payload;
    
    private CHOICE element;
    
    /**
     * Static and shared by every instance and thread. setMode changes the output of Sequence and
     * TaggedValue toString and the behaviour of TaggedDecoder for all callers.
     */
    private static int mode = 0;
    private static final String[] strings;

    public TaggedValue(final Bundle payload) {
        this.payload = payload;
        // The CHOICE always carries context tag 0, which is the tag TaggedDecoder checks for.
        element = new CHOICE(new Tag(0L), payload);
    }

    @Override
    public Tag getTag() {
        return element.getTag();
    }

    @Override
    public void encode(final OutputStream stream) throws IOException {
        element.encode(stream);
    }

    @Override
    public void encode(final Tag tag, final OutputStream stream) throws IOException {
        // The tag argument is ignored, so the output always carries the CHOICE's tag 0.
        encode(stream);
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append(strings[1]);
        // modeCode gives 11 for mode 0 and 0 otherwise. So with mode 0 the CHOICE section is
        // added, and with mode 5 it is skipped.
        if (0 != TaggedValue.modeCode()) {
            if (element != null) {
                buff.append(strings[3]).append(element).append(strings[4]);
            }
        }
        if (payload != null) {
            buff.append(strings[0]).append(payload);
        }
        buff.append(strings[2]);
        return buff.toString();
    }

    public Bundle getPayload() {
        return payload;
    }

    public static void setMode(final int mode) {
        TaggedValue.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    /**
     * Returns 11 while the mode is 0, else 0.
     */
    public static int modeCode() {
        if (getMode() == 0) return 11;
        return 0;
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
            // Precondition: each segment must fit inside packed, or substring throws.
            target[next++] = decipher(packed.substring(position, position + length), mask);
            position += length;
            if (position >= packed.length()) {
                return next;
            }
            // The length char is consumed, so the next segment begins right after it.
            length = packed.charAt(position++);
        }
    }

    /**
     * Deciphers a text whose chars are XORed with the mask and a key repeating every seven chars.
     */
    private static String decipher(final String cipherText, final int mask) {
        char[] chars = cipherText.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            // At n = 13, keyAt returns 95 (13 % 7 = 6), so with mask 14 that char is XORed with 14
            // ^ 95.
            chars[n] ^= mask ^ keyAt(n);
        }
        return new String(chars).intern();
    }

    private static int keyAt(final int position) {
        switch (position % 7) {
            case 0:
                return 73;
            case 1:
                return 107;
            case 2:
                return 44;
            case 3:
                return 1;
            case 4:
                return 14;
            case 5:
                return 60;
            default:
                return 95;
        }
    }

    static {
        String[] decoded = new String[5];
        // Both calls start with a seven-char segment; the second resumes at the slot the first
        // returned, and together they must fill all five slots toString reads.
        int next = unpack("", 7, 14, decoded, 0);
        unpack("", 7, 84, decoded, next);
        strings = decoded;
    }
}
