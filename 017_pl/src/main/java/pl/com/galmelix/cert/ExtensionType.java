package pl.com.galmelix.cert;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTF8String;

/**
 * The status of a time-stamp response (RFC 3161 PKIStatusInfo): the status, its texts and the
 * failure bits.
 */
public class ExtensionType extends EncodedValue {

    ExtensionType(SEQUENCE sequence) {
        super(sequence);
    }

    public INTEGER getStatus() {
        return (INTEGER) ((SEQUENCE) form).elementAt(0);
    }

    /** The status texts; an empty list where none are given. */
    public SEQUENCE getStatusStrings() {
        SEQUENCE texts = (SEQUENCE) ((SEQUENCE) form).elementAt(1);
        // A fresh empty sequence is returned on each call when the texts are absent, so adding to
        // it changes nothing here.
        return texts == null ? new SEQUENCE() : texts;
    }

    public BIT_STRING getFailInfo() {
        // Null where no failure bits are given.
        return (BIT_STRING) ((SEQUENCE) form).elementAt(2);
    }

    public static ASN1Template getDecoder() {
        SEQUENCE.Template sequence = new SEQUENCE.Template();
        sequence.addElement(INTEGER.getTemplate());
        // Both optional elements are untagged, and their universal tags (SEQUENCE, BIT STRING)
        // tell them apart.
        sequence.addOptionalElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
        sequence.addOptionalElement(BIT_STRING.getTemplate());
        return new ConvertingTemplate(sequence, value -> new ExtensionType((SEQUENCE) value));
    }
}
