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
 * Decoder for NamedRecord: the identifier, then the choice, in the order the record encodes them.
 */
public class Payload implements ASN1Template {
    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public Payload() {
        // The identifier is at position 0 and the choice at position 1. decode casts by position,
        // so reordering either list breaks the casts.
        decoders.addElement(OBJECT_IDENTIFIER.getTemplate());
        decoders.addElement(Choice.getDecoder());
    }

    public boolean tagMatch(Tag tag) {
        // Only NamedRecord's default tag matches, and decode(InputStream) uses that same tag.
        return NamedRecord.getDefaultTag().equals(tag);
    }

    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        return decode(NamedRecord.getDefaultTag(), in);
    }

    public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
        SEQUENCE decoded = (SEQUENCE) decoders.decode(tag, in);
        return new NamedRecord((OBJECT_IDENTIFIER) decoded.elementAt(0), (Choice) decoded.elementAt(1));
    }
}
