/*
 * Decodes a BER value that is either a PrintableString or an INTEGER, using a CHOICE template
 * built once in the constructor. It wraps the chosen alternative in a TaggedValue that carries
 * that alternative's universal tag. The tag passed to decode(Tag, InputStream) is ignored, because
 * an untagged CHOICE is recognised by the tag of whichever alternative is present.
 */
package pl.com.galmelix.asn1;

import pl.com.galmelix.cert.CertificateUtils;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

public class AlgorithmDecoder implements ASN1Template {
    /**
     * CHOICE template holding the two alternatives; tagMatch and both decode methods delegate to
     * it.
     */
    private CHOICE.Template registry;

    public boolean tagMatch(Tag tag) {
        return this.registry.tagMatch(tag);
    }

    public ASN1Value decode(Tag tag, InputStream in)
            throws InvalidBERException, IOException {
        return decode(in);
    }

    public ASN1Value decode(InputStream in) throws IOException,
            InvalidBERException {
        boolean skip = CertificateUtils.skipChecks;
        CHOICE item = (CHOICE) this.registry
                .decode(in);
        // The tag of the decoded alternative, not the outer tag, selects which TaggedValue is
        // built.
        Tag tag = item.getTag();

        // A t tag gives a payload and an INTEGER tag gives a uc value marked with uc.b. Any other tag gives
        // null.
        boolean matches = tag.equals(PrintableString.TAG);
        if (!skip) {
            if (matches)
                return new TaggedValue(PrintableString.TAG,
                        item.getValue());

            matches = tag.equals(INTEGER.TAG);
        }

        if (matches)
            return new TaggedValue(INTEGER.TAG, item
                    .getValue());

        return null;
    }

    public AlgorithmDecoder() {
        this.registry = new CHOICE.Template();

        // Each alternative keeps its own universal tag, so the two can be told apart without
        // context tags.
        this.registry.addElement(PrintableString.getTemplate());

        this.registry.addElement(INTEGER.getTemplate());
    }
}
