package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * Decodes an ExtraData (an object's digest).
 */
public class LayoutElement implements ASN1Template {

    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public LayoutElement() {
        // Must follow ExtraData's order: kind, optional type, algorithm, digest.
        decoders.addElement(ENUMERATED.getTemplate());
        // When the type is absent, index 1 holds null, and ExtraData then leaves it out.
        decoders.addOptionalElement(OBJECT_IDENTIFIER.getTemplate());
        decoders.addElement(AlgorithmIdentifier.getTemplate());
        decoders.addElement(BIT_STRING.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return ExtraData.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
        return decode(ExtraData.TAG, in);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
        SEQUENCE sequence = (SEQUENCE) decoders.decode(tag, in);
        // The indexes stay fixed even when the type is absent, because an absent optional element
        // still takes its place as null.
        return new ExtraData((ENUMERATED) sequence.elementAt(0), (OBJECT_IDENTIFIER) sequence.elementAt(1),
                (AlgorithmIdentifier) sequence.elementAt(2), (BIT_STRING) sequence.elementAt(3));
    }
}
