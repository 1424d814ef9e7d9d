package pl.com.galmelix.cert;

import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;

/**
 * The template of {@link SignedPair} (an issuer's general names and a serial number).
 */
public class Attributes2 extends ConvertingTemplate {

    public Attributes2() {
        // The converter relies on the form's order: element 0 is the names sequence and element 1
        // is the serial number.
        super(form(), value -> new SignedPair((SEQUENCE) ((SEQUENCE) value).elementAt(0),
                (INTEGER) ((SEQUENCE) value).elementAt(1)));
    }

    private static SEQUENCE.Template form() {
        SEQUENCE.Template sequence = new SEQUENCE.Template();
        // A SEQUENCE OF GeneralName, handed to the converter as a SEQUENCE.
        sequence.addElement(new SEQUENCE.OF_Template(GeneralName.getTemplate()));
        sequence.addElement(INTEGER.getTemplate());
        return sequence;
    }
}
