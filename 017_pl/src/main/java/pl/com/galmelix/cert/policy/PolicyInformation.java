package pl.com.galmelix.cert.policy;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.cert.ConvertingTemplate;
import pl.com.galmelix.cert.EncodedValue;

/**
 * An entry of the certificate policies extension: the policy's identifier and its qualifiers
 * (none, where absent).
 */
public class PolicyInformation extends EncodedValue {

    private final OBJECT_IDENTIFIER policyIdentifier;

    private final PolicyQualifierInfo[] qualifiers;

    PolicyInformation(SEQUENCE sequence) {
        super(sequence);
        this.policyIdentifier = (OBJECT_IDENTIFIER) sequence.elementAt(0);
        SEQUENCE list = (SEQUENCE) sequence.elementAt(1);
        // A missing qualifier list gives an empty array, never null.
        this.qualifiers = new PolicyQualifierInfo[list == null ? 0 : list.size()];
        for (int i = 0; i < qualifiers.length; i++) {
            // The elements are PolicyQualifierInfo already, since the list's template converts
            // each one.
            qualifiers[i] = (PolicyQualifierInfo) list.elementAt(i);
        }
    }

    public OBJECT_IDENTIFIER getPolicyIdentifier() {
        return policyIdentifier;
    }

    public PolicyQualifierInfo[] getQualifiers() {
        // The same array is returned on every call. Changes to it do not reach the encoding, which
        // comes from the sequence.
        return qualifiers;
    }

    public static ASN1Template getTemplate() {
        SEQUENCE.Template sequence = new SEQUENCE.Template();
        sequence.addElement(OBJECT_IDENTIFIER.getTemplate());
        // Optional and untagged, so only a SEQUENCE after the identifier is taken as the list.
        sequence.addOptionalElement(new SEQUENCE.OF_Template(PolicyQualifierInfo.getTemplate()));
        return new ConvertingTemplate(sequence, value -> new PolicyInformation((SEQUENCE) value));
    }
}
