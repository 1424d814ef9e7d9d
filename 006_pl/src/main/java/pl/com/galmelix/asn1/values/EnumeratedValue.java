package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.ASN1Value;

/**
 * Enumerated value backed by {@link az}, with the predefined values 0, 1, 2, 3, 5 and 6.
 */

public class EnumeratedValue implements ASN1Value {

    /**
     * {@link az} representation of <code>EnumeratedValue</code> with value <code>0</code>
     */
    public static final EnumeratedValue ZERO;

    /**
     * {@link az} representation of <code>EnumeratedValue</code> with value <code>1</code>
     */
    public static final EnumeratedValue ONE;

    /**
     * {@link az} representation of <code>EnumeratedValue</code> with value <code>2</code>
     */
    public static final EnumeratedValue TWO;

    /**
     * {@link az} representation of <code>EnumeratedValue</code> with value <code>3</code>
     */
    public static final EnumeratedValue THREE;

    /**
     * {@link az} representation of <code>EnumeratedValue</code> with value <code>5</code>
     */
    public static final EnumeratedValue FIVE;

    /**
     * {@link az} representation of <code>EnumeratedValue</code> with value <code>6</code>
     */
    public static final EnumeratedValue SIX;

    private ENUMERATED value = null;
    private static final Tag TAG;
    private static final Decoder2 DECODER;

    /** names returned by {@link #toString()}, decoded in the static initializer */
    private static final String[] NAMES;

    static {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u000b';
        int offset = -1;
        outer: while (true) {
            int key = 49;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int limit = chars.length;
                int index = 0;
                int salt = key;
                int checkLimit;
                if (chars.length <= 1) {
                    checkLimit = 0;
                } else {
                    checkLimit = 1;
                }
                while (true) {
                    if (checkLimit != 0) {
                        if (limit <= index) {
                            String text = new String(chars).intern();
                            switch (pass) {
                                case 0:
                                    decoded[count++] = text;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    NAMES = decoded;
                                    ZERO = new EnumeratedValue(0L);
                                    ONE = new EnumeratedValue(1L);
                                    TWO = new EnumeratedValue(2L);
                                    THREE = new EnumeratedValue(3L);
                                    FIVE = new EnumeratedValue(5L);
                                    SIX = new EnumeratedValue(6L);
                                    TAG = ENUMERATED.TAG;
                                    DECODER = new Decoder2();
                                    break outer;
                                default:
                                    decoded[count++] = text;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\f';
                                    offset = -1;
                                    break;
                            }
                            key = 3;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            pass = 0;
                            break;
                        }
                        checkLimit = 0;
                        continue;
                    }
                    int xorKey = salt;
                    char[] target = chars;
                    int slot = index;
                    while (true) {
                        char ch = target[slot];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 85;
                                break;
                            case 1:
                                mask = 73;
                                break;
                            case 2:
                                mask = 46;
                                break;
                            case 3:
                                mask = 26;
                                break;
                            case 4:
                                mask = 58;
                                break;
                            case 5:
                                mask = 111;
                                break;
                            default:
                                mask = 8;
                                break;
                        }
                        target[slot] = (char) (ch ^ (xorKey ^ mask));
                        index++;
                        if (salt != 0) {
                            checkLimit = 1;
                            break;
                        }
                        xorKey = salt;
                        target = chars;
                        slot = salt;
                    }
                }
            }
        }
    }

    /** @return value represented by this enumerated value as a long */
    public long getValue() {
        return value.getValue();
    }

    /** @return name corresponding to this enumerated value */
    @Override
    public String toString() {
        boolean notInitialized = FlagDecoder.isNotInitialized();
        long v = value.getValue();
        boolean same = v == ZERO.getValue();

        if (notInitialized) {

            if (same) return NAMES [6];
            same = value.getValue() == ONE.getValue();
        }

        if (notInitialized) {

            if (same) return NAMES [1];
            same = value.getValue() == TWO.getValue();
        }

        if (notInitialized) {

            if (same) return NAMES [4];
            same = value.getValue() == THREE.getValue();
        }

        if (notInitialized) {

            if (same) return NAMES [3];
            same = value.getValue() == FIVE.getValue();
        }

        if (notInitialized) {

            if (same) return NAMES [5];
            same = value.getValue() == SIX.getValue();
        }

        if (same) return NAMES [2];
        return NAMES [0];
    }

    public EnumeratedValue(long l) {
        value = new ENUMERATED(l);
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(TAG, ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        value.encode(tag, ostream);
    }

    public static Decoder2 getDecoder() {
        return DECODER;
    }

    static Tag getDefaultTag() {
        return TAG;
    }

}
