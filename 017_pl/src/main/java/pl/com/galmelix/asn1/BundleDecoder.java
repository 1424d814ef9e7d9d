/*
 * Reads the BER form of a Bundle: a SEQUENCE of an algorithm identifier, a bit string and an
 * optional [0]-tagged SEQUENCE OF certificates. The constructor configures one SEQUENCE template
 * that does the parsing. decode then takes its three elements by position and hands them to the
 * Bundle constructor.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.pkix.cert.Certificate;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.EXPLICIT;

public class BundleDecoder implements ASN1Template {

    private SEQUENCE.Template decoder = new SEQUENCE.Template();

    public BundleDecoder() {
        decoder.addElement(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate());
        decoder.addElement(BIT_STRING.getTemplate());

        // The list is optional and explicitly tagged [0], so input without any certificates still
        // decodes.
        decoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L),
                new SEQUENCE.OF_Template(new Certificate.Template())));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return Bundle.getStaticTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(Bundle.getStaticTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE d = (SEQUENCE) decoder.decode(tag, istream);
        SEQUENCE attributes = null;
        // An absent optional element comes back as null at index 2, which leaves the bundle's list
        // null and its count at zero.
        if (d.elementAt(2) != null) {
            attributes = (SEQUENCE) ((EXPLICIT) d.elementAt(2)).getContent();
        }
        return new Bundle((org.mozilla.jss.pkix.primitive.AlgorithmIdentifier) d.elementAt(0), (BIT_STRING) d.elementAt(1), attributes);
    }
}
