package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;

import pl.com.galmelix.asn1.ValueWrapper;

public class TaggedDecoder implements ASN1Template {
    private r map;

    public TaggedDecoder() {
        this.map = new r();
        this.map.a(new Z(new ValueWrapper()));
        this.map.a(new Tag(0L), new Body());
    }

    @Override
    public boolean tagMatch(final Tag tag) {
        return this.map.a(tag);
    }

    /**
     * Decodes the choice and wraps its content when it carries tag 0.
     */
    @Override
    public ASN1Value decode(final InputStream istream) throws IOException, InvalidBERException {
        final int currentValue = TaggedValue.getMode();
        final q legacy = (q) this.map.a(istream);
        final Tag tag = legacy.a_3();
        if (currentValue == 0) {
            if (tag == null) return null;
        }
        if (tag.equals(new Tag(0L))) return new TaggedValue((Payload) legacy.a_4());
        return null;
    }

    @Override
    public ASN1Value decode(final Tag tag, final InputStream istream) throws InvalidBERException, IOException {
        return decode(istream);
    }
}
