/*
 * Decodes a SEQUENCE of exactly two GeneralizedTime values into a TypePair and keeps their order.
 * tagMatch and the one-argument decode use TypePair.TAG, while the two-argument decode accepts any
 * tag the caller gives, such as an implicit one.
 */
package pl.com.galmelix.asn1.sequence;

import pl.com.galmelix.asn1.cert2.TypePair;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.GeneralizedTime;

public class PairDecoder implements ASN1Template {

    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public PairDecoder() {
        // Both elements are required; index 0 becomes the first TypePair argument and index 1 the
        // second.
        decoders.addElement(new GeneralizedTime.Template());
        decoders.addElement(new GeneralizedTime.Template());
    }

    @Override
    public boolean tagMatch(Tag typeId) {
        return TypePair.TAG.equals(typeId);
    }

    @Override
    public ASN1Value decode(InputStream in)
            throws IOException, InvalidBERException {
        return decode(TypePair.TAG, in);
    }

    @Override
    public ASN1Value decode(Tag typeId, InputStream in)
            throws IOException, InvalidBERException {
        SEQUENCE sequence =
                (SEQUENCE) decoders.decode(typeId, in);

        return new TypePair((GeneralizedTime) sequence.elementAt(0),
                (GeneralizedTime) sequence.elementAt(1));
    }
}
