package pl.com.galmelix.cert;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;

/**
 * Semantics information of a statement: the semantics' identifier and the name registration
 * authorities (general names), each optional.
 */
public class OidWithValues extends EncodedValue {

    OidWithValues(SEQUENCE sequence) {
        super(sequence);
    }

    public OBJECT_IDENTIFIER getOid() {
        // Null where the identifier is absent.
        return (OBJECT_IDENTIFIER) ((SEQUENCE) form).elementAt(0);
    }

    public SEQUENCE getValues() {
        // Null where no authorities are given. Each element is a GeneralName.
        return (SEQUENCE) ((SEQUENCE) form).elementAt(1);
    }

    public static ASN1Template getTemplate() {
        SEQUENCE.Template sequence = new SEQUENCE.Template();
        // Both elements are untagged and optional. OBJECT IDENTIFIER and SEQUENCE tags differ, so
        // either may be absent.
        sequence.addOptionalElement(OBJECT_IDENTIFIER.getTemplate());
        sequence.addOptionalElement(new SEQUENCE.OF_Template(GeneralName.getTemplate()));
        return new ConvertingTemplate(sequence, value -> new OidWithValues((SEQUENCE) value));
    }
}
