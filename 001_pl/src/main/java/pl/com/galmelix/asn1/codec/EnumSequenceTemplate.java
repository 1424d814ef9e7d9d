package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.S;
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
        template.addElement(new S());
        template.addElement(new org.mozilla.jss.asn1.f());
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
        return new EnumSequence((R) seq.elementAt(0),
                                (org.mozilla.jss.asn1.e) seq.elementAt(1));
    }
}
