package pl.com.galmelix.cert;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;

/**
 * An ESS certificate identifier (RFC 2634): the SHA-1 hash of a certificate and, where given, its
 * issuer and serial number.
 */
public class ESSCertId extends EncodedValue {

    private final OCTET_STRING hash;

    private final SignedPair issuerSerial;

    public ESSCertId(OCTET_STRING hash, SignedPair issuerSerial) {
        // The encoding is rebuilt from the two parts, not taken from the decoded sequence.
        super(sequence(hash, issuerSerial));
        this.hash = hash;
        this.issuerSerial = issuerSerial;
    }

    private static SEQUENCE sequence(OCTET_STRING hash, SignedPair issuerSerial) {
        SEQUENCE sequence = new SEQUENCE();
        sequence.addElement(hash);
        // A null issuerSerial leaves a one-element sequence holding just the hash.
        if (issuerSerial != null) {
            sequence.addElement(issuerSerial);
        }
        return sequence;
    }

    public OCTET_STRING getHash() {
        return hash;
    }

    public SignedPair getIssuerSerial() {
        return issuerSerial;
    }

    public static ASN1Template getTemplate() {
        SEQUENCE.Template sequence = new SEQUENCE.Template();
        sequence.addElement(OCTET_STRING.getTemplate());
        sequence.addOptionalElement(SignedPair.getHelper());
        // Element 1 is null where the optional issuer and serial are absent, which the constructor
        // accepts as null.
        return new ConvertingTemplate(sequence, value -> new ESSCertId((OCTET_STRING) ((SEQUENCE) value).elementAt(0),
                (SignedPair) ((SEQUENCE) value).elementAt(1)));
    }
}
