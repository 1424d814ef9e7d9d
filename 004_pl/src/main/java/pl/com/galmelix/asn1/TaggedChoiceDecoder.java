/*
 * Decodes a time encoded as either UTCTime or GeneralizedTime through a two-alternative CHOICE
 * template. The result is wrapped in a TaggedChoice labelled with the alternative that matched.
 * Both decode overloads rely on the element's own tag.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.CHOICE;

public class TaggedChoiceDecoder implements ASN1Template {

    private CHOICE.Template decoders = new CHOICE.Template();

    public TaggedChoiceDecoder() {
        decoders.addElement(UTCTime.getTemplate());
        decoders.addElement(GeneralizedTime.getTemplate());
    }

    public boolean tagMatch(Tag tag) {
        return decoders.tagMatch(tag);
    }

    public ASN1Value decode(InputStream inputStream) throws IOException, InvalidBERException {
        CHOICE p = (CHOICE) decoders.decode(inputStream);
        Tag tag = p.getTag();
        String[] flags = StringConstants.NULL();
        // The decoded tag selects the label: UTCTime gives TAG_FIRST. When flags is null,
        // GeneralizedTime is tested next and gives TAG_SECOND, and any other tag returns null.
        boolean matches = tag.equals(UTCTime.TAG);
        if (flags == null) {
            if (matches) {
                return new TaggedChoice(TaggedChoice.TAG_FIRST, p.getValue());
            }
            matches = tag.equals(GeneralizedTime.TAG);
        }
        if (matches) {
            return new TaggedChoice(TaggedChoice.TAG_SECOND, p.getValue());
        }
        return null;
    }

    /**
     * The passed tag is neither checked nor used; the CHOICE template identifies the alternative
     * from the stream.
     */
    public ASN1Value decode(Tag tag, InputStream inputStream) throws IOException, InvalidBERException {
        return decode(inputStream);
    }

}
