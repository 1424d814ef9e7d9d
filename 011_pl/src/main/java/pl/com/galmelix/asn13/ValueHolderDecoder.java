/*
 * Decodes an outer SEQUENCE holding one SEQUENCE OF TaggedSequence2 values. It keeps only that
 * inner list and gives it to ValueHolder.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.TaggedSequence2;

public class ValueHolderDecoder implements ASN1Template {
    public ValueHolderDecoder() {
        registry = new SEQUENCE.Template();
        registry.addElement(new SEQUENCE.OF_Template(TaggedSequence2.getTemplate()));
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return this.decode(ValueHolder.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, istream);
        // Index 0 is the template's only element, and a required one, so the cast receives the
        // decoded inner list. The outer SEQUENCE is not kept.
        return new ValueHolder((SEQUENCE) seq.elementAt(0));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return ValueHolder.TAG.equals(tag);
    }

    private SEQUENCE.Template registry;
}
