package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * The ESS certificate identifier of a signing certificate (RFC 2634): the SHA-1 hash of the
 * certificate and, optionally, its issuer and serial number ({@link PairSequence}).
 */
public class EssCertId implements ASN1Value {

    private static final Tag TAG = SEQUENCE.TAG;

    private final OCTET_STRING certHash;

    private final PairSequence issuerSerial;

    public EssCertId(OCTET_STRING certHash, PairSequence issuerSerial) {
        this.certHash = certHash;
        this.issuerSerial = issuerSerial;
    }

    public OCTET_STRING getCertHash() {
        return certHash;
    }

    public PairSequence getIssuerSerial() {
        return issuerSerial;
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(TAG, ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(certHash);
        // issuerSerial is optional. It is omitted when null, matching the decoder's optional
        // second element.
        if (issuerSerial != null) {
            seq.addElement(issuerSerial);
        }
        seq.encode(implicitTag, ostream);
    }

    public static ASN1Template getDecoder() {
        return new ASN1Template() {
            private final SEQUENCE.Template template = new SEQUENCE.Template();
            {
                // certHash is required. Its bytes are not compared with any certificate here.
                template.addElement(OCTET_STRING.getTemplate());
                template.addOptionalElement(PairSequence.getHelper());
            }

            @Override
            public boolean tagMatch(Tag tag) {
                return TAG.equals(tag);
            }

            @Override
            public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
                return decode(TAG, istream);
            }

            @Override
            public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
                // elementAt(1) is null when the identifier carries no IssuerSerial.
                SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
                return new EssCertId((OCTET_STRING) seq.elementAt(0), (PairSequence) seq.elementAt(1));
            }
        };
    }
}
