/*
 * Turns BER input into an Envelope. The SEQUENCE template reads a Document2 header through that
 * type's decoder, then an algorithm identifier, a bit string and an optional [0]-tagged SEQUENCE
 * OF certificates. decode takes the parts by position and copies the certificates into an array
 * before calling the four-part Envelope constructor. Envelope's byte-based constructors reach this
 * code through the shared instance.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.pkix.cert.Certificate;

public class EnvelopeDecoder implements ASN1Template {

    private SEQUENCE.Template decoder = new SEQUENCE.Template();

    public EnvelopeDecoder() {
        // Header parsing is handed to Document2's decoder, so the header's layout is defined by
        // that type.
        decoder.addElement(Document2.getDecoder());
        decoder.addElement(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate());
        decoder.addElement(BIT_STRING.getTemplate());

        decoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L),
                new SEQUENCE.OF_Template(Certificate.getTemplate())));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return Envelope.getStaticTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(Envelope.getStaticTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE d = (SEQUENCE) decoder.decode(tag, istream);
        Document2 header = (Document2) d.elementAt(0);
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier issuer = (org.mozilla.jss.pkix.primitive.AlgorithmIdentifier) d.elementAt(1);
        BIT_STRING serial = (BIT_STRING) d.elementAt(2);
        Certificate[] attributes = null;

        // The tagged list is read only when a fourth element exists. The array size follows the
        // decoded list; for example, three certificates give a three-slot array.
        if (d.size() == 4) {
            SEQUENCE ad = (SEQUENCE) ((EXPLICIT) d.elementAt(3)).getContent();
            // A null content leaves attributes null, which Envelope reports as zero attributes.
            if (ad != null) {
                int ac = ad.size();
                attributes = new Certificate[ac];
                for (int i = 0; i < ad.size(); i++) {
                    attributes[i] = (Certificate) ad.elementAt(i);
                }
            }
        }
        return new Envelope(header, issuer, serial, attributes);
    }
}
