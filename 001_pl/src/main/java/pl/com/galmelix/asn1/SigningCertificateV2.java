package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * The signing-certificate-v2 attribute value (RFC 5035): a sequence holding the sequence of the
 * signer's certificate ids with their hash algorithm ({@link RequestSequence}, ESSCertIDv2); the
 * optional policies are skipped when read. The SHA-1 form of the attribute is {@link Sequence}.
 */
public class SigningCertificateV2 implements ASN1Value {

    private final SEQUENCE certs;

    public SigningCertificateV2(SEQUENCE certs) {
        this.certs = certs;
    }

    public RequestSequence[] getCerts() {
        RequestSequence[] result = new RequestSequence[certs.size()];
        for (int i = 0; i < result.length; i++) {
            // The cast holds for decoded values because the template reads the list with
            // RequestSequence's decoder. A value built from any other SEQUENCE throws
            // ClassCastException here.
            result[i] = (RequestSequence) certs.elementAt(i);
        }
        return result;
    }

    @Override
    public Tag getTag() {
        return SEQUENCE.TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(SEQUENCE.TAG, ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        // Only the certificate ids are written, so a value read with policies is encoded without
        // them.
        SEQUENCE outer = new SEQUENCE();
        outer.addElement(certs);
        outer.encode(implicitTag, ostream);
    }

    public static ASN1Template getTemplate() {
        final SEQUENCE.Template spec = new SEQUENCE.Template();
        spec.addElement(new SEQUENCE.OF_Template(RequestSequence.getDecoder()));
        // The optional policies are decoded as raw values only so that input carrying them still
        // parses. The decoder keeps element 0 and drops them.
        spec.addOptionalElement(new SEQUENCE.OF_Template(ANY.getTemplate()));
        return new ASN1Template() {
            @Override
            public boolean tagMatch(Tag tag) {
                return SEQUENCE.TAG.equals(tag);
            }

            @Override
            public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
                return decode(SEQUENCE.TAG, istream);
            }

            @Override
            public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
                SEQUENCE seq = (SEQUENCE) spec.decode(implicitTag, istream);
                return new SigningCertificateV2((SEQUENCE) seq.elementAt(0));
            }
        };
    }
}
