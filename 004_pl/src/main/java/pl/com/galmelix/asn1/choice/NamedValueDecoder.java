package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/** Decoder of {@link NamedValue}: a qualifier's identifier and its value. */
public class NamedValueDecoder implements ASN1Template {

    private final SEQUENCE.Template template = new SEQUENCE.Template();

    public NamedValueDecoder() {
        template.addElement(OBJECT_IDENTIFIER.getTemplate());
        // The value is always read with Choice's decoder, whatever the identifier names.
        template.addElement(Choice.getDecoder());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Only NamedValue's sequence tag matches; the tagged decode accepts any tag it is given.
        return NamedValue.getSequenceTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(NamedValue.getSequenceTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
        return new NamedValue((OBJECT_IDENTIFIER) seq.elementAt(0), (Choice) seq.elementAt(1));
    }
}
