package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * Decoder of {@link ContentRecord}, the OCSP certificate identifier: hash algorithm, issuer name
 * hash, issuer key hash and serial number.
 */
public class Options implements ASN1Template {

    /**
     * Element order must match the ContentRecord constructor and the indices cast in decode;
     * changing one means changing all three.
     */
    private final SEQUENCE.Template template = new SEQUENCE.Template();

    public Options() {
        template.addElement(AlgorithmIdentifier.getTemplate());
        template.addElement(OCTET_STRING.getTemplate());
        template.addElement(OCTET_STRING.getTemplate());
        template.addElement(INTEGER.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Only ContentRecord's default tag matches; an identifier under another tag has to go
        // through the tagged decode.
        return ContentRecord.getDefaultTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(ContentRecord.getDefaultTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
        // All four fields are required, so a missing one fails inside the template decode and the
        // casts never see null.
        SEQUENCE seq = (SEQUENCE) template.decode(implicitTag, istream);
        return new ContentRecord((AlgorithmIdentifier) seq.elementAt(0), (OCTET_STRING) seq.elementAt(1),
                (OCTET_STRING) seq.elementAt(2), (INTEGER) seq.elementAt(3));
    }
}
