/*
 * Decodes a Record from a BER SEQUENCE whose two members, a TaggedPair and a ValueChoice, are both
 * optional. The constructor fills a SEQUENCE template in that order. tagMatch and the one-argument
 * decode use Record.tag(), and decode picks the Record constructor that fits the members it found.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;

public class RecordDecoder implements ASN1Template {

    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public RecordDecoder() {
        // The order of adding fixes the indices that decode reads: index 0 is the TaggedPair and
        // index 1 is the ValueChoice.
        decoders.addOptionalElement(TaggedPair.getDecoder());
        decoders.addOptionalElement(ValueChoice.getDecoder());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return Record.tag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream in)
            throws InvalidBERException, IOException {
        return decode(Record.tag(), in);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream in)
            throws InvalidBERException, IOException {
        SEQUENCE sequence = (SEQUENCE) decoders.decode(tag, in);

        // Both elements are optional
        ASN1Value element = sequence.elementAt(0);
        // Cases are checked from most to least complete. For example, a SEQUENCE holding only a
        // ValueChoice leaves index 0 null and reaches the third branch, and an empty SEQUENCE
        // yields new Record().
        if (element != null && sequence.elementAt(1) != null) {
            return new Record((TaggedPair) sequence.elementAt(0), (ValueChoice) sequence.elementAt(1));
        }
        element = sequence.elementAt(0);
        if (element != null) {
            return new Record((TaggedPair) sequence.elementAt(0));
        }
        element = sequence.elementAt(1);

        if (element != null) {
            return new Record((ValueChoice) sequence.elementAt(1));
        }

        return new Record();
    }
}
