package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decoder for ExtensionSet: the choice, then the list of numbers that getItems reads.
 */
public class Defaults implements ASN1Template {
    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public Defaults() {
        // The choice comes first, then the SEQUENCE OF INTEGER. decode reads positions 0 and 1, so
        // this order and the casts must agree.
        decoders.addElement(ChoiceValue.getHelper());
        decoders.addElement(new SEQUENCE.OF_Template(INTEGER.getTemplate()));
    }

    public boolean tagMatch(Tag tag) {
        // Only ExtensionSet's default tag matches, and decode(InputStream) decodes under that same
        // tag.
        return ExtensionSet.getDefaultTag().equals(tag);
    }

    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        return decode(ExtensionSet.getDefaultTag(), in);
    }

    public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
        SEQUENCE decoded = (SEQUENCE) decoders.decode(tag, in);
        return new ExtensionSet((ChoiceValue) decoded.elementAt(0), (SEQUENCE) decoded.elementAt(1));
    }
}
