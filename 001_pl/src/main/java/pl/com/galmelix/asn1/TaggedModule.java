/*
 * Decodes a CHOICE between a ReferencePair under context tag [1] and any other element captured as
 * ANY. decode reads the element, then picks the result by the tag it actually found. Tag [1]
 * returns the ReferencePair, a universal SEQUENCE returns the ANY, and any other tag returns null.
 * The tagged decode variant only checks the supplied tag before delegating.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.util.Assert;

public class TaggedModule implements ASN1Template {

    /**
     * Holds both alternatives. Registration order matters, because the ANY alternative matches
     * every tag.
     */
    private CHOICE.Template templates;

    public TaggedModule() {
        this.templates = new CHOICE.Template();
        // Context tag 1 selects a ReferencePair; it is registered first, as the other alternative
        // matches every tag.
        this.templates.addElement(new Tag(1L), ReferencePair.getDecoder());
        this.templates.addElement(ANY.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return this.templates.tagMatch(tag);
    }

    @Override
    public ASN1Value decode(InputStream derData) throws IOException, InvalidBERException {
        // The resulting CHOICE carries the tag of the element that was actually read.
        CHOICE seq = (CHOICE) this.templates.decode(derData);
        Tag type = seq.getTag();
        // For example, an INTEGER in the stream is still accepted by ANY but falls through to null
        // here.
        if (type.equals(SEQUENCE.TAG)) {
            return (ANY) seq.getValue();
        } else if (type.equals(Tag.get(1L))) {
            return (ReferencePair) seq.getValue();
        } else {
            return null;
        }
    }

    @Override
    public ASN1Value decode(Tag t, InputStream ds) throws IOException, InvalidBERException {
        // The supplied tag is only checked here. decode(ds) reads and dispatches on the element's
        // own tag.
        Assert._assert(tagMatch(t));
        return decode(ds);
    }

}
