package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decodes a TripleSequence: up to three sequences, explicitly tagged [0], [1] and [2].
 */
public class TripleSequenceTemplate implements ASN1Template {

    private SEQUENCE.Template registry = new SEQUENCE.Template();

    public TripleSequenceTemplate() {
        for (long n = 0; n < 3; n++) {
            // Tags [0] to [2] are each optional, and each holds a SEQUENCE OF raw ANY elements.
            registry.addOptionalElement(new EXPLICIT.Template(new Tag(n), new SEQUENCE.OF_Template(ANY.getTemplate())));
        }
    }

    @Override
    public boolean tagMatch(Tag tag) { return TripleSequence.tag.equals(tag); }

    @Override
    public ASN1Value decode(InputStream in) throws IOException, InvalidBERException { return decode(TripleSequence.tag, in); }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, in);
        // There are always three slots, one per tag, so the constructor gets exactly three
        // arguments.
        SEQUENCE[] parts = new SEQUENCE[3];
        for (int n = 0; n < 3; n++) {
            EXPLICIT part = (EXPLICIT) seq.elementAt(n);
            // An absent part is null in the decoded sequence, so its slot stays null.
            parts[n] = part == null ? null : (SEQUENCE) part.getContent();
        }
        return new TripleSequence(parts[0], parts[1], parts[2]);
    }
}
