package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.d;

/**
 * Decoder of SignerInfoEntry
 */
public class EnvelopeDecoder
        implements h {
    private aa template = new aa();
    private static final String label;
    static {
        // xor-encoded string constant; the first character is always processed
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 70;
                    break;
                case 4:
                    key = 72;
                    break;
                case 5:
                    key = 31;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (76 ^ key));
            index++;
        } while (index < length);
        label = new String(chars).intern();
    }


    public EnvelopeDecoder() {
        template
                .a(
                        d.c(),
                        new d(
                                new T(
                                        label)));
        template
                .a(
                        V.d());
        template
                .b(
                        SignerIdentifier
                                .getTemplate());
    }

    @Override
    public boolean a(ai tag) {
        return SignerInfoEntry
                .getTypeId().equals(tag);
    }

    @Override
    public j a(
            InputStream istream)
            throws InvalidBERException,
            IOException {
        return a(SignerInfoEntry
                .getTypeId(), istream);
    }

    /**
     * @param tag     implicit tag
     * @param istream input stream
     * @return decoded SignerInfoEntry
     */
    @Override
    public j a(ai tag,
                                  InputStream istream)
            throws InvalidBERException,
            IOException {
        ad sequence =
                (ad) template
                        .a(tag,
                                istream);

        return new SignerInfoEntry(
                (d) sequence.a(0),
                (V) sequence.a(1),
                (SignerIdentifier) sequence
                        .a(2));
    }

}
