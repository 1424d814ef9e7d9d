package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.vb;
import org.mozilla.jss.asn1.yc;
import org.mozilla.jss.d.c.b;

public class Credentials implements j {
    private static final ic DEFAULT_TAG = dc.e;
    private static final CredentialsDecoder DECODER = new CredentialsDecoder();

    private static final String[] TO_STRING_PARTS = {
            decode(""), decode(""), decode(""), decode("")
    };

    private yc extensions;
    private vb publicKey;
    private vb subject;
    private b issuer;
    private dc encoder = new dc();

    // Texts are kept masked; each char is XORed with a five-step cycle
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 78;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 18;
                    break;
                case 3:
                    mask = 2;
                    break;
                default:
                    mask = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public b getIssuer() {
        return issuer;
    }

    public vb getSubject() {
        return subject;
    }

    public vb getPublicKey() {
        return publicKey;
    }

    public yc getExtensions() {
        return extensions;
    }

    public Credentials(b issuer, vb subject,
            vb publicKey, yc extensions) {
        this.issuer = issuer;
        encoder.a(issuer);

        this.subject = subject;
        encoder.a(subject);

        this.publicKey = publicKey;
        encoder.a(publicKey);

        this.extensions = extensions;
        encoder.a(extensions);
    }

    @Override
    public String toString() {
        try {
            return new String(
                    TO_STRING_PARTS[3]
                    + getIssuer().a_4().b()
                    + TO_STRING_PARTS[0]
                    + pl.com.galmelix.util.KeyIdCalculator.format(subject.a_4())
                    + TO_STRING_PARTS[2]
                    + pl.com.galmelix.util.KeyIdCalculator.format(publicKey.a_4())
                    + TO_STRING_PARTS[1]
                    + extensions.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    @Override
    public ic a_3() {
        return DEFAULT_TAG;
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
        a(DEFAULT_TAG, ostream);
    }

    @Override
    public void a(ic tag, OutputStream ostream) throws IOException {
        encoder.a(tag, ostream);
    }

    public static CredentialsDecoder getDecoder() {
        return DECODER;
    }

    static ic getTag() {
        return DEFAULT_TAG;
    }
};
