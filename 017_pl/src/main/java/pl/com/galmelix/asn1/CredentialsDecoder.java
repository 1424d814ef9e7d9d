/*
 * Parses a SEQUENCE of an algorithm identifier, two octet strings and an integer into Credentials.
 * The constructor fixes the element order in one template. decode reads elements 0 to 3 by
 * position, so the template order must match the Credentials constructor's argument order.
 * RecordDecoder nests this decoder as the first element of a record.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.INTEGER;

public class CredentialsDecoder implements ASN1Template {

    private SEQUENCE.Template decoder = new SEQUENCE.Template();

    public CredentialsDecoder() {
        decoder.addElement(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate());
        decoder.addElement(OCTET_STRING.getTemplate());
        decoder.addElement(OCTET_STRING.getTemplate());
        decoder.addElement(INTEGER.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Accepts only the universal SEQUENCE tag that Credentials uses by default.
        return Credentials.getStaticTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(Credentials.getStaticTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE d = (SEQUENCE) decoder.decode(tag, istream);
        return new Credentials((org.mozilla.jss.pkix.primitive.AlgorithmIdentifier) d.elementAt(0),
                (OCTET_STRING) d.elementAt(1), (OCTET_STRING) d.elementAt(2), (INTEGER) d.elementAt(3));
    }
}
