package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

/**
 * Decodes an Enumerated from its ENUMERATED value.
 */
public class EnumeratedConverter implements ASN1Template {

    public boolean tagMatch(Tag tag) {
        return Enumerated.getDefaultTag().equals(tag);
    }

    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        return decode(Enumerated.getDefaultTag(), in);
    }

    public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
        // Decodes with the caller's tag, then keeps only the numeric value in a new Enumerated.
        ENUMERATED value = (ENUMERATED) ENUMERATED.getTemplate().decode(tag, in);
        return new Enumerated(value.getValue());
    }
}
