package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of {@link Envelope} (in no part; written after the sibling templates' shape): the header
 * OID and the optional body, any value.
 */
public class EnvelopeDecoder implements ASN1Template {

    private SEQUENCE.Template templates = new SEQUENCE.Template();

    {
        templates.addElement(OBJECT_IDENTIFIER.getTemplate());
        templates.addOptionalElement(ANY.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag atag) {
        return Envelope.getTypeTag().equals(atag);
    }

    @Override
    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(Envelope.getTypeTag(), is);
    }

    @Override
    public ASN1Value decode(Tag atag, InputStream is) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) templates.decode(atag, is);
        return new Envelope((OBJECT_IDENTIFIER) seq.elementAt(0), (ANY) seq.elementAt(1));
    }
}
