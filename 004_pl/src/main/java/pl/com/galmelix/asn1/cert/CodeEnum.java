/*
 * Represents an ASN.1 ENUMERATED code and maps known values to display labels from a string table
 * built once in the static initializer. Named constants cover 0, 1, 2, 3, 5 and 6. toString
 * compares the value against each constant in turn and returns the matching table entry, with a
 * final entry for anything else. Encoding delegates to the wrapped ENUMERATED, using its universal
 * tag unless an implicit tag is given.
 */
package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.ASN1Value;

public class CodeEnum implements ASN1Value {
    public static final CodeEnum ZERO;
    public static final CodeEnum ONE;
    public static final CodeEnum TWO;
    public static final CodeEnum THREE;
    public static final CodeEnum FIVE;
    public static final CodeEnum SIX;
    private ENUMERATED value;
    private static final Tag defaultTag;
    private static final CodecTable codec;
    private static final String[] strings;

    public long getValue() {
        return this.value.getValue();
    }

    /**
     * Each step computes a three-way comparison against one constant and returns on equality, but
     * only while the string table lookup is non-null. Table order differs from constant order: 0
     * gives strings[1], 1 gives strings[3], 2 gives strings[2], 3 gives strings[0], and 5 gives
     * strings[4].
     */
    public String toString() {
        String[] print = EnvelopeDecoder.getStrings();
        int c;
        if (this.value.getValue() < ZERO.getValue()) {
            c = -1;
        } else if (this.value.getValue() == ZERO.getValue()) {
            c = 0;
        } else {
            c = 1;
        }

        if (print != null) {
            if (c == 0) {
                return strings[1];
            }
            if ((this.value.getValue() < ONE.getValue())) {
                c = -1;
            } else if ((this.value.getValue() == ONE.getValue())) {
                c = 0;
            } else {
                c = 1;
            }
        }

        if (print != null) {
            if (c == 0) {
                return strings[3];
            }
            if ((this.value.getValue() < TWO.getValue())) {
                c = -1;
            } else if ((this.value.getValue() == TWO.getValue())) {
                c = 0;
            } else {
                c = 1;
            }
        }

        if (print != null) {
            if (c == 0) {
                return strings[2];
            }
            if ((this.value.getValue() < THREE.getValue())) {
                c = -1;
            } else if ((this.value.getValue() == THREE.getValue()) ) {
                c = 0;
            } else {
                c = 1;
            }
        }

        if (print != null) {
            if (c == 0) {
                return strings[0];
            }
            if (((this.value.getValue() < FIVE.getValue()))) {
                c = -1;
            } else if (((this.value.getValue() == FIVE.getValue()) )) {
                c = 0;
            } else {
                c = 1;
            }
        }

        if (print != null) {
            if (c == 0) {
                return strings[4];
            }
            if ((this.value.getValue() < SIX.getValue())) {
                c = -1;
            } else if ((this.value.getValue() == SIX.getValue())) {
                c = 0;
            } else {
                c = 1;
            }
        }

        // Reached with c from the SIX comparison, so value 6 gives strings[5] and any other value,
        // such as 4 or 7, gives strings[6].
        if ( c == 0 ) {
            return strings[5];
        } else
            return strings[6];
    }

    /**
     * Any long is accepted; values not matching a constant fall through to the last label in
     * toString.
     */
    public CodeEnum(long v) {
        this.value = new ENUMERATED(v);
    }

    public Tag getTag() {
        return defaultTag;
    }

    public void encode(OutputStream ostream) throws IOException {
        encode(defaultTag, ostream);
    }

    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        this.value.encode(implicitTag, ostream);
    }

    public static CodecTable getCodec() {
        return codec;
    }

    static Tag getDefaultTag() {
        return defaultTag;
    }

    // Decodes the string table in two parts, each with its own key, then sets up the constants.
    static {
        // Seven slots, matching the highest index toString reads, strings[6].
        String[] decoded = new String[7];
        int total = 0;
        String inp = "";
        int size = inp.length();
        // add is the length of the current segment; after each segment, the character right after
        // it gives the next segment's length.
        char add = '\t';
        int msize = -1;
        int key = 104;
        boolean lastPart = false;
        while (true) {
            // msize is pre-incremented so each segment starts just past its length character; on
            // the first pass this moves it from -1 to 0.
            char[] array = inp.substring(++msize, msize + add).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period seven over the segment's characters, restarting at
                // each segment, and is combined with the part's key before the XOR.
                switch (index % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 107;
                        break;
                    case 2:
                        mask = 62;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    case 4:
                        mask = 125;
                        break;
                    case 5:
                        mask = 77;
                        break;
                    default:
                        mask = 60;
                        break;
                }
                array[index] = (char) (array[index] ^ (key ^ mask));
                index++;
            } while (index < array.length);
            decoded[total++] = new String(array).intern();
            if ((msize += add) < size) {
                add = inp.charAt(msize);
                continue;
            }
            // After the first part ends, the loop runs once more with the second input, a new
            // starting length and key; lastPart stops it after that part.
            if (lastPart) {
                break;
            }
            inp = "";
            size = inp.length();
            add = '\f';
            msize = -1;
            key = 82;
            lastPart = true;
        }
        strings = decoded;
        // The constants are created only after strings is filled, so toString on any of them can
        // index the table.
        ZERO = new CodeEnum(0L);
        ONE = new CodeEnum(1L);
        TWO = new CodeEnum(2L);
        THREE = new CodeEnum(3L);
        FIVE = new CodeEnum(5L);
        SIX = new CodeEnum(6L);
        defaultTag = ENUMERATED.TAG;
        codec = new CodecTable();
    }
}
