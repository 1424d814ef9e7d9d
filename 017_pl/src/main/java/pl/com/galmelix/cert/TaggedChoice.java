package pl.com.galmelix.cert;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.Tag;

/**
 * An ISO 4217 currency code: alphabetic (a printable string) or numeric (an integer); the tag
 * tells which. {@link CrlDecoder} decodes it.
 */
public class TaggedChoice extends EncodedValue {

    /**
     * Kept apart from the value. Encoding and getTag use the value alone.
     */
    private final Tag tagId;

    public TaggedChoice(Tag tagId, ASN1Value value) {
        super(value);
        this.tagId = tagId;
    }

    public Tag getTagId() {
        return tagId;
    }

    public INTEGER getVersion() {
        // Valid only where the value is an INTEGER; otherwise the cast throws ClassCastException.
        // The same holds for getBody with a value that is not a PrintableString.
        return (INTEGER) form;
    }

    public PrintableString getBody() {
        return (PrintableString) form;
    }

    public static ASN1Template getTemplate() {
        return new CrlDecoder();
    }
}
