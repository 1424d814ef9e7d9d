package pl.com.galmelix.cert;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;

/**
 * A statement of the qualified-certificate statements extension: its identifier and its
 * information, where given (undecoded).
 */
public class TypeAndValue extends EncodedValue {

    private final OBJECT_IDENTIFIER type;

    private final ANY value;

    TypeAndValue(SEQUENCE sequence) {
        super(sequence);
        this.type = (OBJECT_IDENTIFIER) sequence.elementAt(0);
        // Null where the statement carries no information. Otherwise the value is still undecoded,
        // for the caller to decode by the identifier.
        this.value = (ANY) sequence.elementAt(1);
    }

    public OBJECT_IDENTIFIER getType() {
        return type;
    }

    public ANY getValue() {
        return value;
    }

    public static ASN1Template getTemplate() {
        SEQUENCE.Template sequence = new SEQUENCE.Template();
        sequence.addElement(OBJECT_IDENTIFIER.getTemplate());
        // ANY takes whatever follows the identifier, of any tag.
        sequence.addOptionalElement(ANY.getTemplate());
        return new ConvertingTemplate(sequence, value -> new TypeAndValue((SEQUENCE) value));
    }
}
