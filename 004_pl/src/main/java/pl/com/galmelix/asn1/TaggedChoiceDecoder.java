package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.p;
import org.mozilla.jss.asn1.q;

/**
 * Decodes whichever of the two time types appears next in the stream.
 */
public class TaggedChoiceDecoder implements ASN1Template {

    private q decoders = new q();

    public TaggedChoiceDecoder() {
        decoders.a(an.a_3());
        decoders.a(am.a_3());
    }

    public boolean tagMatch(Tag tag) {
        return decoders.tagMatch(tag);
    }

    public ASN1Value decode(InputStream inputStream) throws IOException, InvalidBERException {
        p p = (p) decoders.decode(inputStream);
        Tag tag = p.getTag();
        String[] flags = StringConstants.NULL();
        // The an tag is checked first. The am tag is tried only if that check fails.
        boolean matches = tag.equals(an.c);
        if (flags == null) {
            if (matches) {
                return new TaggedChoice(TaggedChoice.TAG_FIRST, p.a());
            }
            matches = tag.equals(am.c);
        }
        if (matches) {
            return new TaggedChoice(TaggedChoice.TAG_SECOND, p.a());
        }
        // Returns null when the tag matches neither type.
        return null;
    }

    /**
     * The given tag is not checked; decoding uses the tag found in the stream.
     */
    public ASN1Value decode(Tag tag, InputStream inputStream) throws IOException, InvalidBERException {
        return decode(inputStream);
    }

}
