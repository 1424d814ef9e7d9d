package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.p;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.util.f;

public class TaggedModule implements ASN1Template {

    private q templates;

    public TaggedModule() {
        this.templates = new q();
        this.templates.a(e.d());
        // Context tag 1 selects a ReferencePair; the other alternative is registered first and is
        // told apart by its own tag.
        this.templates.a(new Tag(1L), ReferencePair.getDecoder());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return this.templates.tagMatch(tag);
    }

    @Override
    public ASN1Value decode(InputStream derData) throws IOException, InvalidBERException {
        // The decoded wrapper's tag tells which alternative matched; any tag other than the two
        // registered ones yields null rather than an exception.
        p seq = (p) this.templates.decode(derData);
        Tag type = seq.getTag();
        if (type.equals(aa.d)) {
            return (SequenceEntry) seq.a_4();
        } else if (type.equals(Tag.get(1L))) {
            return (ReferencePair) seq.a_4();
        } else {
            return null;
        }
    }

    @Override
    public ASN1Value decode(Tag t, InputStream ds) throws IOException, InvalidBERException {
        // The asserted precondition is that the caller only passes a tag this template accepts;
        // the tag itself is then ignored and read again from the stream.
        f.a(tagMatch(t));
        return decode(ds);
    }

}
