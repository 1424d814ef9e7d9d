package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decodes an AttributeValue: its type and the octets of its value.
 */
public class ValueHelper implements ASN1Template {

    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public ValueHelper() {
        // Element order is the encoding order: the type identifier first, then the octets.
        // Swapping these two lines breaks decoding.
        decoders.addElement(OBJECT_IDENTIFIER.getTemplate());
        decoders.addElement(OCTET_STRING.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return AttributeValue.getDefaultTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
        return decode(AttributeValue.getDefaultTag(), in);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
        SEQUENCE sequence = (SEQUENCE) decoders.decode(tag, in);
        // Both elements are required, so indices 0 and 1 are never null after a successful decode.
        return new AttributeValue((OBJECT_IDENTIFIER) sequence.elementAt(0), (OCTET_STRING) sequence.elementAt(1));
    }
}
