/*
 * Decodes a SEQUENCE of an optional BOOLEAN followed by an optional INTEGER into a TypedValue. The
 * template is built in the constructor. decode fills a new TypedValue with whichever parts are
 * present, so with controlFlag 0 an empty sequence gives a TypedValue with neither part set.
 */
package pl.com.galmelix.certificate;

import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;

public class PairDecoder implements ASN1Template {

    /**
     * Package-private and reachable by other classes in the package. It must keep the BOOLEAN at
     * index 0 and the INTEGER at index 1, because decode reads them by those positions.
     */
    SEQUENCE.Template decoders = new SEQUENCE.Template();

    public PairDecoder() {
        decoders.addOptionalElement(BOOLEAN.getTemplate());
        decoders.addOptionalElement(INTEGER.getTemplate());
    }

    public boolean tagMatch(Tag tag) {
        return TypedValue.TAG.equals(tag);
    }

    public ASN1Value decode(InputStream is) throws InvalidBERException,
            IOException {
        return decode(TypedValue.TAG, is);
    }

    public ASN1Value decode(Tag implicitTag, InputStream is) throws InvalidBERException,
            IOException {
        SEQUENCE seq = (SEQUENCE) decoders.decode(implicitTag, is);

        TypedValue tpv = new TypedValue();
        ASN1Value boolElement = seq.elementAt(0);
        // With controlFlag 0, the flag is copied when present. boolElement is then reused to hold
        // the INTEGER slot, so the test below checks whether the integer is present.
        if (CertificateChainUtil.controlFlag == 0) {
            if (boolElement == null) {
                boolElement = seq.elementAt(1);
            } else {
                tpv.setFlag((BOOLEAN) seq.elementAt(0));
                boolElement = seq.elementAt(1);
            }
        }

        if (boolElement != null) {
            tpv.setValue((INTEGER) seq.elementAt(1));
        }

        return tpv;
    }

}
