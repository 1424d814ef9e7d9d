package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.ASN1Value;

public class Enumerated implements ASN1Value {
    private ENUMERATED value;
    private static final Tag tag;

    public long getValue() {
        return value.getValue();
    }

    @Override
    public String toString() {
        int d = Flags.enabled();
        long h = value.getValue();
        long g = Enumerated.ZERO.getValue();
        int comparison = (h < g) ? -1 : ((h == g) ? 0 : 1);
        if (d != 0) {
            if (comparison == 0) {
                return LABELS[0];
            }
            long h2 = value.getValue();
            long g2 = Enumerated.ONE.getValue();
            comparison = (h2 < g2) ? -1 : ((h2 == g2) ? 0 : 1);
        }

        if (d != 0) {
            if (comparison == 0) {
                return LABELS[2];
            }
            long h3 = value.getValue();
            long g3 = TWO.getValue();
            comparison = (h3 < g3) ? -1 : ((h3 == g3) ? 0 : 1);
        }

        if (d != 0) {
            if (comparison == 0) {
                return LABELS[5];
            }
            long h4 = value.getValue();
            long g4 = THREE.getValue();
            comparison = (h4 < g4) ? -1 : ((h4 == g4) ? 0 : 1);
        }

        if (d != 0) {
            if (comparison == 0) {
                return LABELS[4];
            }
            long h5 = value.getValue();
            long g5 = FIVE.getValue();
            comparison = (h5 < g5) ? -1 : ((h5 == g5) ? 0 : 1);
        }

        if (d != 0) {
            if (comparison == 0) {
                return LABELS[3];
            }
            long h6 = value.getValue();
            long g6 = SIX.getValue();
            comparison = (h6 < g6) ? -1 : ((h6 == g6) ? 0 : 1);
        }

        if (comparison == 0) {
            return LABELS[6];
        }
        return LABELS[1];
    }

    public Enumerated(long l) {
        value = new ENUMERATED(l);
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream o) throws IOException {
        encode(tag, o);
    }

    @Override
    public void encode(Tag t, OutputStream o) throws IOException {
        value.encode(t, o);
    }

    public static final Enumerated ZERO;
    public static final Enumerated ONE;
    public static final Enumerated TWO;
    public static final Enumerated THREE;
    public static final Enumerated FIVE;
    public static final Enumerated SIX;
    private static final EnumeratedConverter converter;

    public static EnumeratedConverter getConverter() {
        return converter;
    }

    static Tag getDefaultTag() {
        return tag;
    }

    private static final String[] LABELS;
    static {
        // Labels are stored XOR-encoded in length-prefixed chunks spread over two blocks.
        String[] labels = new String[7];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int chunkLength = '\n';
        int pos = -1;
        int key = 54;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 27;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 43;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            labels[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
            } else if (!lastBlock) {
                blob = "";
                blobLength = "".length();
                chunkLength = '\u000e';
                pos = -1;
                key = 25;
                lastBlock = true;
            } else {
                break;
            }
        }
        LABELS = labels;
        ZERO = new Enumerated(0);
        ONE = new Enumerated(1);
        TWO = new Enumerated(2);
        THREE = new Enumerated(3);
        FIVE = new Enumerated(5);
        SIX = new Enumerated(6);
        tag = ENUMERATED.TAG;
        converter = new EnumeratedConverter();
    }
}
