package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;

/**
 * The template of {@link EnvelopeMessage} (in no part; written in the shape of 001's
 * {@code SequenceModule}, the template of the twin {@code SequenceRecord}): the nine elements in
 * the order of the message's fields, decoded into an {@code EnvelopeMessage}.
 */
public class ObjectList implements ASN1Template {

    private SEQUENCE.Template registry;

    /**
     * The nine templates must stay in the order of the EnvelopeMessage constructor arguments,
     * because decode casts each element by its position.
     */
    public ObjectList() {
        registry = new SEQUENCE.Template();
        registry.addElement(INTEGER.getTemplate());
        registry.addElement(PrintableString.getTemplate());
        registry.addElement(UTF8String.getTemplate());
        // Elements 3 and 4 are SEQUENCE OF UTF8String, so they arrive as SEQUENCE values holding
        // strings.
        registry.addElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
        registry.addElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
        registry.addElement(PrintableString.getTemplate());
        registry.addElement(PrintableString.getTemplate());
        registry.addElement(PrintableString.getTemplate());
        registry.addElement(GeneralizedTime.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Matches the message's own tag rather than the universal SEQUENCE tag, and decode(in)
        // reads with that same tag.
        return EnvelopeMessage.getTagIdentifier().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        return decode(EnvelopeMessage.getTagIdentifier(), in);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, in);
        // The counter runs from 0 to 8. Java evaluates arguments left to right, so each i++ lines
        // up with its template.
        int i = 0;
        return new EnvelopeMessage((INTEGER) seq.elementAt(i++), (PrintableString) seq.elementAt(i++),
                (UTF8String) seq.elementAt(i++), (SEQUENCE) seq.elementAt(i++), (SEQUENCE) seq.elementAt(i++),
                (PrintableString) seq.elementAt(i++), (PrintableString) seq.elementAt(i++),
                (PrintableString) seq.elementAt(i++), (GeneralizedTime) seq.elementAt(i++));
    }
}
