package pl.com.galmelix.cert;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;

/**
 * The basic constraints extension: whether the subject is a CA (false where absent) and the
 * path length allowed below it.
 */
public class BooleanAttribute extends EncodedValue {

    private final BOOLEAN value;

    BooleanAttribute(SEQUENCE sequence) {
        super(sequence);
        this.value = (BOOLEAN) sequence.elementAt(0);
    }

    public BOOLEAN getValue() {
        return value;
    }

    public static ASN1Template getTemplate() {
        SEQUENCE.Template sequence = new SEQUENCE.Template();
        // Default false, so an encoding that omits the flag still decodes, with the value false.
        sequence.addElement(BOOLEAN.getTemplate(), new BOOLEAN(false));
        // The optional path length gets no field here; it stays only in the sequence passed to
        // super.
        sequence.addOptionalElement(INTEGER.getTemplate());
        return new ConvertingTemplate(sequence, value -> new BooleanAttribute((SEQUENCE) value));
    }
}
