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
 * Decodes an AttributeTypeAndValue: the SEQUENCE of its type OID and its OCTET STRING value.
 */
public class AttributeTypeAndValueConverter implements ASN1Template {

    private final SEQUENCE.Template decoder = new SEQUENCE.Template();

    public AttributeTypeAndValueConverter() {
        // Order matters: decode reads element 0 as the OID and element 1 as the OCTET STRING.
        decoder.addElement(OBJECT_IDENTIFIER.getTemplate());
        decoder.addElement(OCTET_STRING.getTemplate());
    }

    public boolean tagMatch(Tag tag) {
        return AttributeTypeAndValue.getDefaultTag().equals(tag);
    }

    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        return decode(AttributeTypeAndValue.getDefaultTag(), in);
    }

    public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
        // Decodes with the caller's tag, so an implicitly tagged field can reuse this template;
        // the no-tag form uses the default.
        SEQUENCE seq = (SEQUENCE) decoder.decode(tag, in);
        return new AttributeTypeAndValue((OBJECT_IDENTIFIER) seq.elementAt(0), (OCTET_STRING) seq.elementAt(1));
    }
}
