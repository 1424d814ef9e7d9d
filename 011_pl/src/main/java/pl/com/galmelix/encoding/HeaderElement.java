package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decodes an ElementGroup: the issuer's general names and the serial number.
 */
public class HeaderElement implements ASN1Template {

    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public HeaderElement() {
        // Any number of issuer general names, each read by AlgorithmId's decoder.
        decoders.addElement(new SEQUENCE.OF_Template(AlgorithmId.getDecoder()));
        // The serial number is required. The decode fails without it.
        decoders.addElement(INTEGER.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Matches only ElementGroup's tag, the tag that decode(in) assumes.
        return ElementGroup.elementTag.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
        return decode(ElementGroup.elementTag, in);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
        SEQUENCE sequence = (SEQUENCE) decoders.decode(tag, in);
        // Both elements are required, so the indexes 0 and 1 are fixed.
        return new ElementGroup((SEQUENCE) sequence.elementAt(0), (INTEGER) sequence.elementAt(1));
    }
}
