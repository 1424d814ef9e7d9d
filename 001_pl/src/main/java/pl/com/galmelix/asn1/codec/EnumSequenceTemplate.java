/*
 * Decodes a SEQUENCE of an OBJECT IDENTIFIER followed by an element of any type and rebuilds it as
 * an EnumSequence. The plain decode and tagMatch use the SEQUENCE tag held by EnumSequence, while
 * the tagged variant lets a caller supply an implicit tag for the outer sequence.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * A template for decoding an {@link EnumSequence}.
 *
 */
public class EnumSequenceTemplate implements ASN1Template {

    private SEQUENCE.Template template;

    public EnumSequenceTemplate() {
        template = new SEQUENCE.Template();
        template.addElement(new OBJECT_IDENTIFIER.Template());
        template.addElement(new org.mozilla.jss.asn1.ANY.Template());
    }

    @Override
    public boolean tagMatch(final Tag rule) {
        return EnumSequence.tag.equals(rule);
    }

    @Override
    public ASN1Value decode(final InputStream in) throws InvalidBERException, IOException {
        return decode(EnumSequence.tag, in);
    }

    @Override
    public ASN1Value decode(final Tag rule, final InputStream in) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(rule, in);
        // Indexes 0 and 1 follow the order of the addElement calls in the constructor, so
        // reordering those calls requires changing these casts.
        return new EnumSequence((OBJECT_IDENTIFIER) seq.elementAt(0),
                                (org.mozilla.jss.asn1.ANY) seq.elementAt(1));
    }
}
