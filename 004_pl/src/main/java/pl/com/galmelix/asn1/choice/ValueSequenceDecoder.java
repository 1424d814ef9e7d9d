package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/** Decoder of {@link ValueSequence}: an organization and its notice numbers. */
public class ValueSequenceDecoder implements ASN1Template {

    private final SEQUENCE.Template template = new SEQUENCE.Template();

    public ValueSequenceDecoder() {
        // The organization comes first and is read as any of ChoiceValue's string types.
        template.addElement(ChoiceValue.getHelper());
        // Notice numbers are read as a SEQUENCE OF INTEGER, which may be empty; ValueSequence
        // receives that SEQUENCE as is.
        template.addElement(new SEQUENCE.OF_Template(INTEGER.getTemplate()));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return ValueSequence.getSequenceTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(ValueSequence.getSequenceTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
        return new ValueSequence((ChoiceValue) seq.elementAt(0), (SEQUENCE) seq.elementAt(1));
    }
}
