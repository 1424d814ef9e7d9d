package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.asn1.p;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.v;
import org.mozilla.jss.pkix.primitive.Name;

public class GeneralNameDecoder implements h {

    private q template = new q();

    public GeneralNameDecoder() {
        template.a(ah.a(0), OtherName.getTemplate());
        template.a(ah.a(1), v.a_3());
        template.a(ah.a(2), v.a_3());
        K n = new K(ah.a(4), Name.getTemplate());
        template.a(n);
        template.a(ah.a(6), v.a_3());
        template.a(ah.a(7), U.d());
        template.a(ah.a(8), S.e());
    }

    public boolean tagMatch(ah tag) {
        return template.tagMatch(tag);
    }

    public i decode(InputStream istream)
            throws IOException, InvalidBERException {
        p gn = (p) template.decode(istream);
        ah c = gn.getTag();
        String[] s = getStrings();
        boolean match = c.equals(ah.a(0));
        // once strings have been set, only the first tag check decides the result
        if (null == s) {
            if (match) {
                return new GeneralName(0,
                        new v(text));
            } else if (c.equals(ah.a(1))) {
                return new GeneralName(1,
                        gn.a());
            } else if (c.equals(ah.a(2))) {
                return new GeneralName(2,
                        gn.a());
            } else if (c.equals(ah.a(3))) {
                return null;
            } else if (c.equals(ah.a(4))) {
                org.mozilla.jss.asn1.J j = (org.mozilla.jss.asn1.J) gn.a();
                return new GeneralName(4,
                        j.a());
            } else if (c.equals(ah.a(5))) {
                return null;
            } else if (c.equals(ah.a(6))) {
                return new GeneralName(6,
                        gn.a());
            } else if (c.equals(ah.a(7))) {
                return new GeneralName(7,
                    gn.a());
            }
            match = c.equals(ah.a(8));
        }
        if (match) {
            return new GeneralName(8,
                    gn.a());
        } else {
            return null;
        }
    }

    public i decode(ah tag, InputStream istream)
            throws IOException, InvalidBERException {
        return decode(istream);
    }

    public static void setStrings(String[] strings) {
        GeneralNameDecoder.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }

    private static String[] strings;

    private final static String text;

    static {

        setStrings(null);
        String s = "";
        final char D = 72;
        char[] C = s.toCharArray();
        for (int i = 0, j = C.length; j > i; i++) {
            switch (i % 7) {
                case 0:
                    C[i] ^= D ^ 0x5D;
                    break;
                case 1:
                    C[i] ^= D ^ 0x57;
                    break;
                case 2:
                    C[i] ^= D ^ 0x5B;
                    break;
                case 3:
                    C[i] ^= D ^ 0x58;
                    break;
                case 4:
                    C[i] ^= D ^ 0x67;
                    break;
                case 5:
                    C[i] ^= D ^ 0x53;
                    break;
                default:
                    C[i] ^= D ^ 0x67;
            }
        }
        text = new String(C).intern();
    }
}
