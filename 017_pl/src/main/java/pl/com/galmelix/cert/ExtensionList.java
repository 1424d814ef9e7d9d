package pl.com.galmelix.cert;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * The accuracy of a time-stamp token's time (RFC 3161): seconds, milliseconds and microseconds,
 * each optional.
 */
public class ExtensionList extends EncodedValue {

    ExtensionList(SEQUENCE sequence) {
        super(sequence);
    }

    public INTEGER getSeconds() {
        // Null where the untagged seconds are absent.
        return (INTEGER) ((SEQUENCE) form).elementAt(0);
    }

    public static ASN1Template getDecoder() {
        SEQUENCE.Template sequence = new SEQUENCE.Template();
        // Only the first element is untagged. Context tags 0 and 1 keep the other two apart when
        // some are missing.
        sequence.addOptionalElement(INTEGER.getTemplate());
        sequence.addOptionalElement(new Tag(0), INTEGER.getTemplate());
        sequence.addOptionalElement(new Tag(1), INTEGER.getTemplate());
        return new ConvertingTemplate(sequence, value -> new ExtensionList((SEQUENCE) value));
    }
}
