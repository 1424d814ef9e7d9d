package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of {@link AuthorityKeyId}: a SEQUENCE of the optional key identifier [0], the issuer's
 * general names [1] ({@link ChoiceValue}s) and the serial number [2], each tagged implicitly.
 */
public class EnvelopeTemplate implements ASN1Template {

    private final SEQUENCE.Template template = new SEQUENCE.Template();
    {
        // All three fields are optional and implicitly tagged, so each absent one reaches
        // AuthorityKeyId as null.
        template.addOptionalElement(new Tag(0L), OCTET_STRING.getTemplate());
        // Under the implicit [1], the SEQUENCE OF carries the context tag in place of the
        // universal SEQUENCE tag. Each entry decodes through ChoiceTemplate2.
        template.addOptionalElement(new Tag(1L), new SEQUENCE.OF_Template(new ChoiceTemplate2()));
        template.addOptionalElement(new Tag(2L), INTEGER.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return AuthorityKeyId.getDefaultTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(AuthorityKeyId.getDefaultTag(), is);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(tag, is);
        return new AuthorityKeyId((OCTET_STRING) seq.elementAt(0), (SEQUENCE) seq.elementAt(1),
                (INTEGER) seq.elementAt(2));
    }
}
