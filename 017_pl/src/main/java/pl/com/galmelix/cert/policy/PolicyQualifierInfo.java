package pl.com.galmelix.cert.policy;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.cert.ConvertingTemplate;
import pl.com.galmelix.cert.EncodedValue;

/**
 * A policy qualifier: its identifier and the qualifier it introduces (a CPS URI or a user notice).
 */
public class PolicyQualifierInfo extends EncodedValue {

    private final OBJECT_IDENTIFIER qualifierId;

    private final Qualifier qualifier;

    PolicyQualifierInfo(SEQUENCE sequence) throws InvalidBERException {
        super(sequence);
        this.qualifierId = (OBJECT_IDENTIFIER) sequence.elementAt(0);
        // The qualifier is decoded here, so a qualifier that fails to decode fails the whole entry
        // with InvalidBERException.
        this.qualifier = new Qualifier((ANY) sequence.elementAt(1));
    }

    public OBJECT_IDENTIFIER getQualifierId() {
        return qualifierId;
    }

    public Qualifier getQualifier() {
        return qualifier;
    }

    public static ASN1Template getTemplate() {
        SEQUENCE.Template sequence = new SEQUENCE.Template();
        sequence.addElement(OBJECT_IDENTIFIER.getTemplate());
        // Required. It is read as ANY and decoded by Qualifier according to its tag, not according
        // to qualifierId.
        sequence.addElement(ANY.getTemplate());
        return new ConvertingTemplate(sequence, value -> new PolicyQualifierInfo((SEQUENCE) value));
    }
}
