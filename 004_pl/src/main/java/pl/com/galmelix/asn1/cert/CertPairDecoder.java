/*
 * Decodes a SEQUENCE holding a GeneralizedTime and an optional [0]-tagged explicit ENUMERATED into
 * a TaggedOptional. The constructor builds the element template once. Both decode overloads end in
 * the tag-taking one, with TaggedOptional.getSequenceTag() as the default tag. That method decodes
 * the sequence, wraps element 0, and passes the inner ENUMERATED to setOptionalValue when the
 * optional element is there. Its branches depend on whether EnvelopeDecoder.getStrings() returns
 * null.
 */
package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;

public class CertPairDecoder implements ASN1Template {

    /**
     * The order of elements added in the constructor fixes the indexes decode reads: index 0 is
     * the time and index 1 the optional tagged value.
     */
    private SEQUENCE.Template templateDecoder;

    public CertPairDecoder() {
        templateDecoder = new SEQUENCE.Template();
        templateDecoder.addElement(new GeneralizedTime.Template());
        templateDecoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new ENUMERATED.Template()));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Only the tag TaggedOptional reports for its sequence matches, so this template is chosen
        // for that tag alone.
        return TaggedOptional.getSequenceTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream data) throws InvalidBERException, IOException {
        return decode(TaggedOptional.getSequenceTag(), data);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream data) throws InvalidBERException, IOException {
        String[] vArr = EnvelopeDecoder.getStrings();

        SEQUENCE seq = (SEQUENCE) templateDecoder.decode(tag, data);
        TaggedOptional result;
        if (vArr == null) {
            result = new TaggedOptional((GeneralizedTime) seq.elementAt(0));
        } else {
            result = new TaggedOptional((GeneralizedTime) seq.elementAt(0));
        }

        // With a non-null vArr, an absent [0] element decodes as null at index 1 and leaves the
        // optional value unset; e.g. a sequence holding only a time yields a TaggedOptional
        // carrying just that time.
        if ((vArr == null) || (seq.elementAt(1) != null)) {
            EXPLICIT explicit;
            if (vArr == null) {
                explicit = (EXPLICIT) seq.elementAt(1);
            } else {
                explicit = (EXPLICIT) seq.elementAt(1);
            }
            ENUMERATED value;
            if (vArr == null) {
                value = (ENUMERATED) explicit.getContent();
            } else {
                value = (ENUMERATED) explicit.getContent();
            }
            result.setOptionalValue(value);
        }
        return result;
    }
}
