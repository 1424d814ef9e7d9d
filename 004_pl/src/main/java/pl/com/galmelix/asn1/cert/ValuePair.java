package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.i;

public class ValuePair implements i {
    public static final S FIRST;
    public static final S SECOND;
    private S firstPart = null;
    private U secondPart = null;
    private ac encoder = new ac();
    private static final ah defaultTag;
    private static final Serial2 fallback;

    public S getFirstPart() {
        return this.firstPart;
    }

    public U getSecondPart() {
        return this.secondPart;
    }

    public ValuePair(S rd, U id) {
        this.firstPart = rd;
        this.encoder.a(this.firstPart);
        this.secondPart = id;
        this.encoder.a(this.secondPart);
    }

    public ah getTag() {
        return defaultTag;
    }

    public void encode(OutputStream s) throws IOException {
        encode(defaultTag, s);
    }

    public void encode(ah tag, OutputStream s) throws IOException {
        this.encoder.encode(tag, s);
    }

    public static Serial2 getFallback() {
        return fallback;
    }

    static ah getDefaultTag() {
        return defaultTag;
    }

    // Decodes the string table, then sets up the constants.
    static {
        String[] strings = new String[2];
        int total = 0;
        String inp = "";
        int size = inp.length();
        char add = '\u0014';
        int msize = -1;
        while (true) {
            char[] array = inp.substring(++msize, msize + add).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 31;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 120;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 35;
                        break;
                    default:
                        mask = 80;
                        break;
                }
                array[index] = (char) (array[index] ^ (74 ^ mask));
                index++;
            } while (index < array.length);
            strings[total++] = new String(array).intern();
            if ((msize += add) < size) {
                add = inp.charAt(msize);
                continue;
            }
            break;
        }
        FIRST = new S(strings[1]);
        SECOND = new S(strings[0]);
        defaultTag = ac.e;
        fallback = new Serial2();
    }
}
