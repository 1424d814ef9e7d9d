/*
 * Decodes the layout of TaggedSequence2: a SEQUENCE holding a choice read by a CodecHelper,
 * optionally followed by a PairSequence. Tag matching and the untagged decode both use the
 * SEQUENCE tag held by TaggedSequence2.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;


/**
 * A template for {@link TaggedSequence2}.
 */
public class TaggedSequenceTemplate implements ASN1Template {

    private SEQUENCE.Template template;

    public TaggedSequenceTemplate() {
        template = new SEQUENCE.Template();
        // A new CodecHelper is built here rather than reusing the one from
        // ChoiceWrapper.getHelper; both hold the same two alternatives.
        template.addElement(new CodecHelper());
        template.addOptionalElement(pl.com.galmelix.asn1.PairSequence.getHelper());
    }

    @Override
    public boolean tagMatch(final Tag rule) {
        return TaggedSequence2.tag.equals(rule);
    }

    @Override
    public ASN1Value decode(final InputStream in) throws InvalidBERException, IOException {
        return decode(TaggedSequence2.tag, in);
    }

    @Override
    public ASN1Value decode(final Tag rule, final InputStream in) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(rule, in);
        // Casts follow the order of the addElement calls in the constructor: index 0 is the
        // choice, index 1 the pair.
        return new TaggedSequence2((ChoiceWrapper) seq.elementAt(0),
                                   (pl.com.galmelix.asn1.PairSequence) seq.elementAt(1));
    }
}
