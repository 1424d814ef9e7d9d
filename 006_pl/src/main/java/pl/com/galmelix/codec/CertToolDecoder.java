package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * Template of {@link CertTool}: a SEQUENCE of two algorithm identifiers and two integers.
 */
public class CertToolDecoder implements ASN1Template {

    private final SEQUENCE.Template template = new SEQUENCE.Template();
    {
        template.addElement(AlgorithmIdentifier.getTemplate());
        // Two identifiers of the same type come in a row. Only position separates them, so the
        // constructor arguments follow this order.
        template.addElement(AlgorithmIdentifier.getTemplate());
        template.addElement(INTEGER.getTemplate());
        template.addElement(INTEGER.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return CertTool.typeTag.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(CertTool.typeTag, is);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
        // All four elements are required, so the casts below never receive null from an absent
        // field.
        SEQUENCE seq = (SEQUENCE) template.decode(tag, is);
        return new CertTool((AlgorithmIdentifier) seq.elementAt(0), (AlgorithmIdentifier) seq.elementAt(1),
                (INTEGER) seq.elementAt(2), (INTEGER) seq.elementAt(3));
    }
}
