package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;

/**
 * Dekoder struktury Envelope.
 */
public class EnvelopeDecoder2 implements org.mozilla.jss.asn1.h {

    private X p; // sam parser
    private static final String errorMsg;

    public EnvelopeDecoder2() {
        p = new X();
        p.a(new RecordDecoder());
        p.a(org.mozilla.jss.d.c.d.c());
        p.a(org.mozilla.jss.asn1.k.f());
    }

    @Override
    public boolean a(af tag) {
        return Envelope.getEncodedType().equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream in)
            throws org.mozilla.jss.asn1.InvalidBERException, IOException {
        return a(Envelope.getEncodedType(), in);
    }

    @Override
    public org.mozilla.jss.asn1.j a(af tag, InputStream in)
            throws org.mozilla.jss.asn1.InvalidBERException, IOException {
        org.mozilla.jss.asn1.aa sig = (org.mozilla.jss.asn1.aa) p.a(tag, in);
        Packet x = (Packet) sig.a(0);
        org.mozilla.jss.asn1.k id = (org.mozilla.jss.asn1.k)sig.a(2);
        if (id.e() != 0) {
            throw new InvalidBERException(errorMsg);
        }
        byte [] data = id.b();
        org.mozilla.jss.d.c.d dict = (org.mozilla.jss.d.c.d) sig.a(1);
        Envelope y = new Envelope(x, dict, data);
        return y;
    }

    static {
        // Odszyfrowanie komunikatu błędu
        char[] keyword = "".toCharArray();
        int j = 0;
        do {
            char value = keyword[j];
            int mask;
            switch (j % 7) {
                case 0: mask = 92; break;
                case 1: mask = 62; break;
                case 2: mask = 41; break;
                case 3: mask = 42; break;
                case 4: mask = 91; break;
                case 5: mask = 112; break;
                default: mask = 36; break;
            }
            keyword[j] = (char) (value ^ (51 ^ mask));
            j++;
        } while (j < keyword.length);
        errorMsg = new String(keyword).intern();
    }

}
