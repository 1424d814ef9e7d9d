/*
 * Reads a SEQUENCE whose first element is one of the ValueChoice string types and whose optional
 * second element is a SEQUENCE OF INTEGER. It returns the two elements as a TaggedPair.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class TaggedPairDecoder implements ASN1Template {

    private SEQUENCE.Template sequenceDecoder = new SEQUENCE.Template();

    public TaggedPairDecoder() {

        sequenceDecoder.addElement(ValueChoice.getDecoder());

        // Each list element is decoded as an INTEGER, which TaggedPair.getElements relies on when
        // it casts.
        SEQUENCE.OF_Template taggedItemDecoder = new SEQUENCE.OF_Template(INTEGER.getTemplate());

        sequenceDecoder.addOptionalElement(taggedItemDecoder);
    }

    public boolean tagMatch(Tag tag) {
        return TaggedPair.tag().equals(tag);
    }

    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(TaggedPair.tag(), istream);
    }

    /**
     * The implicit tag stands in for the outer SEQUENCE tag. Element 0 is the ValueChoice and
     * element 1 the integer list, in the order the constructor added their templates.
     */
    public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {

        SEQUENCE seq = (SEQUENCE) this.sequenceDecoder.decode(implicitTag, istream);

        TaggedPair result;

        result = new TaggedPair((ValueChoice) seq.elementAt(0), (SEQUENCE) seq.elementAt(1));

        return result;
    }
}
