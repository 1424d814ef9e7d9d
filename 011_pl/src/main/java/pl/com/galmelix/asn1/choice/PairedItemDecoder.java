package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decodes a PairedItem: the identifier, then its choice value (written from PairedItem; no part
 * holds it).
 */
public class PairedItemDecoder implements ASN1Template {

    private final SEQUENCE.Template template = new SEQUENCE.Template();

    public PairedItemDecoder() {
        template.addElement(OBJECT_IDENTIFIER.getTemplate());
        // The second element uses the choice's own decoder, so any alternative it accepts may
        // follow the identifier.
        template.addElement(Choice.getDecoder());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return PairedItem.getDefaultTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(PairedItem.getDefaultTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
        // Both elements are required. The choice decoder yields the Choice that the cast relies
        // on.
        return new PairedItem((OBJECT_IDENTIFIER) seq.elementAt(0), (Choice) seq.elementAt(1));
    }
}
