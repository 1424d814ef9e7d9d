/*
 * Wraps a SEQUENCE of an algorithm identifier, two octet strings and an integer, encoded in
 * constructor order, and can print the four values as one line of text. The constructor stores
 * each part and appends it to a SEQUENCE that both encode methods write. CredentialsDecoder reads
 * the same four parts back by position. The text fragments used by toString are kept masked and
 * are unmasked once, at class load, by the private decode helper.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.INTEGER;

public class Credentials implements ASN1Value {
    private static final Tag DEFAULT_TAG = SEQUENCE.TAG;

    /** The obfuscator's switches that the package's codecs test; 0, they take the ordinary path. */
    static int mode;
    static int flag;
    private static final CredentialsDecoder DECODER = new CredentialsDecoder();

    /**
     * These are unmasked during class initialisation. toString places them in the order 3, 0, 2, 1
     * around the four values.
     */
    private static final String[] TO_STRING_PARTS = {
            decode(""), decode(""), decode(""), decode("")
    };

    private INTEGER extensions;
    private OCTET_STRING publicKey;
    private OCTET_STRING subject;
    private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier issuer;
    private SEQUENCE encoder = new SEQUENCE();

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

    public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getIssuer() {
        return issuer;
    }

    public OCTET_STRING getSubject() {
        return subject;
    }

    public OCTET_STRING getPublicKey() {
        return publicKey;
    }

    public INTEGER getExtensions() {
        return extensions;
    }

    public Credentials(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier issuer, OCTET_STRING subject,
            OCTET_STRING publicKey, INTEGER extensions) {
        this.issuer = issuer;
        encoder.addElement(issuer);

        this.subject = subject;
        encoder.addElement(subject);

        this.publicKey = publicKey;
        encoder.addElement(publicKey);

        this.extensions = extensions;
        encoder.addElement(extensions);
    }

    @Override
    public String toString() {
        try {
            return new String(
                    TO_STRING_PARTS[3]
                    + getIssuer().getOID().toDottedString()
                    + TO_STRING_PARTS[0]
                    + pl.com.galmelix.util.ByteArrayUtil.toHexString(subject.toByteArray())
                    + TO_STRING_PARTS[2]
                    + pl.com.galmelix.util.ByteArrayUtil.toHexString(publicKey.toByteArray())
                    + TO_STRING_PARTS[1]
                    + extensions.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    @Override
    public Tag getTag() {
        return DEFAULT_TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(DEFAULT_TAG, ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        // The given tag replaces the outer SEQUENCE tag, so encode(ostream) uses the universal
        // SEQUENCE tag.
        encoder.encode(tag, ostream);
    }

    public static CredentialsDecoder getDecoder() {
        return DECODER;
    }

    static Tag getStaticTag() {
        return DEFAULT_TAG;
    }
};
