/*
 * Decodes a request SEQUENCE of seven required elements, followed by an optional BIT STRING and an
 * optional SEQUENCE OF SEQUENCE. The parts are then passed by position to the CertificateRequest
 * constructor, which rebuilds the encoding itself. The order of the template here must match the
 * order in which CertificateRequest adds its parts. After the request is built, decode may set
 * TaggedValue's string table, which the constructors and toString methods check later.
 */
package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.BIT_STRING;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.primitive.Attribute;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.asn1.cert2.Name2;
import pl.com.galmelix.asn1.cert2.TaggedValue;
import pl.com.galmelix.asn1.cert2.TaggedValueDecoder;
import pl.com.galmelix.asn1.cert2.TypePair;

public class CertificateRequestDecoder implements ASN1Template {
    private SEQUENCE.Template registry;

    public CertificateRequestDecoder() {
        registry = new SEQUENCE.Template();

        // Positions 0 to 6 are required, and their order fixes the indices that decode reads with
        // elementAt.
        registry.addElement(new INTEGER.Template());
        registry.addElement(new CertificateInfoDecoder());
        registry.addElement(new TaggedValueDecoder());
        registry.addElement(new AlgorithmIdentifier.Template());
        registry.addElement(new INTEGER.Template());
        registry.addElement(new Name2());

        registry.addElement(new SEQUENCE.OF_Template(new Attribute.Template()));
        registry.addOptionalElement(new BIT_STRING.Template());
        registry.addOptionalElement(new SEQUENCE.OF_Template(SEQUENCE.getTemplate()));

    }

    @Override
    public boolean tagMatch(Tag tag) {
        return CertificateRequest.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream)
            throws InvalidBERException, IOException {
        return decode(CertificateRequest.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream istream)
            throws InvalidBERException, IOException {
        String[] marker = TaggedValue.getStringTable();
        SEQUENCE seq = (SEQUENCE)
                registry.decode(implicitTag, istream);
        BIT_STRING tagged = null;
        SEQUENCE trailer = null;
        if (marker != null) {
            // Elements after the seven mandatory ones are optional.
            if (seq.size() > 7) {
                // Slot 7 is checked by tag because either optional type may appear there; a
                // SEQUENCE found at 7 is taken as the trailer, and a non-null slot 8 then replaces
                // it.
                ASN1Value encoding = seq.elementAt(7);
                if (encoding != null) {
                    if (encoding.getTag().equals(BIT_STRING.TAG)) {
                        tagged = (BIT_STRING) encoding;
                    } else if (encoding.getTag().equals(SEQUENCE.TAG)) {
                        trailer = (SEQUENCE) encoding;
                    }
                }

                if (seq.elementAt(8) != null) {
                    trailer = (SEQUENCE) seq.elementAt(8);
                }
            }
        } else {
            trailer = (SEQUENCE) seq.elementAt(8);
        }

        // Each element is cast by its position, so a template order that differs from these casts
        // fails with a ClassCastException.
        CertificateRequest request = new CertificateRequest(
                (INTEGER) seq.elementAt(0),
                (CertificateInfo2) seq.elementAt(1),
                (TaggedValue) seq.elementAt(2),
                (AlgorithmIdentifier) seq.elementAt(3),
                (INTEGER) seq.elementAt(4),
                (TypePair) seq.elementAt(5),
                (SEQUENCE) seq.elementAt(6),
                tagged,
                trailer);
        // When XmlBase reports that it is initialized, the string table is set to a new
        // one-element array; being non-null, it makes later calls take the table-present branches.
        if (!XmlBase.isNotInitialized()) {
            TaggedValue.setStringTable(new String[1]);
        }
        return request;
    }

}
