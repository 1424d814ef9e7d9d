package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.choice.Wrapped;

/**
 * Decoder of {@link PairSequence} (in no part; written from the class, in the shape of 019's
 * {@code asn1.choice} templates): the identifier, then the sequence of the items it returns.
 */
public class PairSequenceDecoder implements ASN1Template {

    private SEQUENCE.Template template = new SEQUENCE.Template();

    public PairSequenceDecoder() {
        // Both elements are required, in this order: the identifier at index 0, then the list of
        // Wrapped items.
        template.addElement(OBJECT_IDENTIFIER.getTemplate());
        template.addElement(new SEQUENCE.OF_Template(Wrapped.getTemplate()));
    }

    public boolean tagMatch(Tag tag) {
        // Only PairSequence's own sequence tag matches this decoder.
        return PairSequence.getSequenceTag().equals(tag);
    }

    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        return decode(PairSequence.getSequenceTag(), in);
    }

    public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(tag, in);
        // The casts follow the template order. The list is passed on as the SEQUENCE the SEQUENCE
        // OF template returns.
        return new PairSequence((OBJECT_IDENTIFIER) seq.elementAt(0), (SEQUENCE) seq.elementAt(1));
    }
}
