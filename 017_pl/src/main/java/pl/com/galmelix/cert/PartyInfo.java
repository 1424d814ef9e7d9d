package pl.com.galmelix.cert;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;

/**
 * A monetary value (the transaction limit statement): the currency, the amount and its decimal
 * exponent.
 */
public class PartyInfo extends EncodedValue {

    PartyInfo(SEQUENCE sequence) {
        super(sequence);
    }

    public TaggedChoice getAssigner() {
        // Element 0 comes from TaggedChoice's template.
        return (TaggedChoice) ((SEQUENCE) form).elementAt(0);
    }

    public INTEGER getFirstNumber() {
        return (INTEGER) ((SEQUENCE) form).elementAt(1);
    }

    public INTEGER getSecondNumber() {
        return (INTEGER) ((SEQUENCE) form).elementAt(2);
    }

    public static ASN1Template getTemplate() {
        SEQUENCE.Template sequence = new SEQUENCE.Template();
        // All three elements are required, so on decoded input none of the getters returns null.
        sequence.addElement(TaggedChoice.getTemplate());
        sequence.addElement(INTEGER.getTemplate());
        sequence.addElement(INTEGER.getTemplate());
        return new ConvertingTemplate(sequence, value -> new PartyInfo((SEQUENCE) value));
    }
}
