package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.p;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.pkcs7.j;
import org.mozilla.jss.util.f;

public class ContentInfoDecoder implements ASN1Template {

    private q decoders = new q();

    /**
     * Two alternatives: the j template under its own tag, and U under context tag [0].
     */
    public ContentInfoDecoder() {
        decoders.a(j.c());
        decoders.a(new Tag(0L), U.d());
    }

    public boolean tagMatch(Tag tag) {
        return decoders.tagMatch(tag);
    }

    public ASN1Value decode(InputStream inputStream) throws IOException, InvalidBERException {
        String[] flags = StringConstants.NULL();
        p p = (p) decoders.decode(inputStream);
        Tag tag = p.getTag();
        // The SEQUENCE tag selects the j branch. Tag [0] is tried only after that test fails.
        boolean matches = tag.equals(ac.e);
        if (flags == null) {
            if (matches) {
                return new ContentWrapper((j) p.a());
            }
            matches = tag.equals(Tag.get(0L));
        }
        if (matches) {
            return new ContentWrapper((U) p.a());
        }
        // Reached when the decoded tag matches neither alternative, so callers must handle null.
        return null;
    }

    public ASN1Value decode(Tag tag, InputStream inputStream) throws IOException, InvalidBERException {
        // After this check the decoding relies on the tag read from the stream, not on the given
        // tag.
        f.a(tagMatch(tag));
        return decode(inputStream);
    }
}
