package pl.com.galmelix.cert;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * The authority key identifier extension: the issuer's key identifier (its digest), where given.
 */
public class DigestAttribute extends EncodedValue {

    private final OCTET_STRING digest;

    DigestAttribute(SEQUENCE sequence) {
        super(sequence);
        this.digest = (OCTET_STRING) sequence.elementAt(0);
    }

    public OCTET_STRING getDigest() {
        return digest;
    }

    public static ASN1Template getTemplate() {
        SEQUENCE.Template sequence = new SEQUENCE.Template();
        sequence.addOptionalElement(new Tag(0), OCTET_STRING.getTemplate());
        sequence.addOptionalElement(new Tag(1), new SEQUENCE.OF_Template(ANY.getTemplate()));
        sequence.addOptionalElement(new Tag(2), INTEGER.getTemplate());
        return new ConvertingTemplate(sequence, value -> new DigestAttribute((SEQUENCE) value));
    }
}
