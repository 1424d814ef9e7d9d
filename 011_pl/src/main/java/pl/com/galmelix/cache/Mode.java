/*
 * Wraps an ASN.1 ENUMERATED as a mode value, with constants for 0, 1, 2, 3, 5 and 6, encoded under
 * the ENUMERATED tag unless a caller passes another. ModeTemplate turns decoded ENUMERATED values
 * back into Mode instances. toString picks a label from a seven-entry table filled by the static
 * block, and the branch it takes depends on the debug flag in SettingsRecordTemplate.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.Tag;

public class Mode implements ASN1Value {

    public long getValue() {
        return value.getValue();
    }

    @Override
    public String toString() {
        // With debug on, each step compares against the next constant, so 0, 1, 2, 3, 5 and 6 map
        // to entries 0, 4, 2, 5, 6 and 1, and any other value, such as 4, falls through to entry
        // 3. With debug off only the comparison with zero runs: 0 gives entry 1 and anything else
        // gives entry 3.
        boolean run = SettingsRecordTemplate.isDebug();
        int flags = Long.compare(value.getValue(), ZERO.getValue());
        if (run) {
            if (flags == 0) {
                return names[0];
            }
            flags = Long.compare(value.getValue(), ONE.getValue());
        }
        if (run) {
            if (flags == 0) {
                return names[4];
            }
            flags = Long.compare(value.getValue(), TWO.getValue());
        }
        if (run) {
            if (flags == 0) {
                return names[2];
            }
            flags = Long.compare(value.getValue(), THREE.getValue());
        }
        if (run) {
            if (flags == 0) {
                return names[5];
            }
            flags = Long.compare(value.getValue(), FIVE.getValue());
        }
        if (run) {
            if (flags == 0) {
                return names[6];
            }
            flags = Long.compare(value.getValue(), SIX.getValue());
        }
        return flags != 0 ? names[3] : names[1];
    }

    public Mode(long value) {
        this.value = new ENUMERATED(value);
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
        value.encode(astag, os);
    }

    private ENUMERATED value;

    private static final ModeTemplate template = new ModeTemplate();

    public static ModeTemplate getTemplate() {
        return template;
    }

    static Tag getEnumeratedTag() {
        return tag;
    }

    private static final Tag tag = ENUMERATED.TAG;

    public static final Mode SIX = new Mode(6L);

    public static final Mode FIVE = new Mode(5L);

    public static final Mode THREE = new Mode(3L);

    public static final Mode TWO = new Mode(2L);

    public static final Mode ONE = new Mode(1L);

    public static final Mode ZERO = new Mode(0L);

    private static final String names[];

    static {
        // Two packed runs fill the seven slots; the count returned by the first call is the start
        // index for the second.
        String[] decoded = new String[7];
        int count = decodeStrings("", 10, 61, decoded, 0);
        decodeStrings("", 9, 97, decoded, count);
        names = decoded;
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
                    k = 112;
                    break;

                case 1:
                    k = 102;
                    break;

                case 2:
                    k = 68;
                    break;

                case 3:
                    k = 17;
                    break;

                case 4:
                    k = 114;
                    break;

                case 5:
                    k = 69;
                    break;

                default:
                    k = 58;
                    break;
                }
                // Each character is XORed with the run key combined with a position-dependent
                // constant that cycles with period 7, so the same operation both masks and
                // unmasks.
                ac[j] = (char) (ac[j] ^ (key ^ k));
                j++;
            } while (j < ac.length);
            out[count++] = new String(ac).intern();
            pos += length;
            if (pos >= pool.length()) {
                return count;
            }
            // The next entry's length is read as a raw char value, and that char is then skipped.
            length = pool.charAt(pos);
            pos++;
        }
    }
}
