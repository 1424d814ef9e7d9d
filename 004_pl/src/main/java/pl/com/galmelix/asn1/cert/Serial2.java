package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/** Decoder of {@link ValuePair}, the OCSP response bytes: response type and response octets. */
public class Serial2 implements ASN1Template {

    private final SEQUENCE.Template template = new SEQUENCE.Template();

    public Serial2() {
        template.addElement(OBJECT_IDENTIFIER.getTemplate());
        template.addElement(OCTET_STRING.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Only ValuePair's default tag matches; the tagged decode accepts any implicit tag it is
        // given.
        return ValuePair.getDefaultTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(ValuePair.getDefaultTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
        // Both fields are required, so neither element is null; the octets are kept undecoded,
        // whatever the response type names.
        SEQUENCE seq = (SEQUENCE) template.decode(implicitTag, istream);
        return new ValuePair((OBJECT_IDENTIFIER) seq.elementAt(0), (OCTET_STRING) seq.elementAt(1));
    }
}
