package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

/** Decoder of {@link CodeEnum}, the OCSP response status. */
public class CodecTable implements ASN1Template {

    @Override
    public boolean tagMatch(Tag tag) {
        return CodeEnum.getDefaultTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(CodeEnum.getDefaultTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
        // The given tag replaces ENUMERATED's universal tag, so the status can be read under an
        // implicit tag. Only the number reaches CodeEnum.
        ENUMERATED value = (ENUMERATED) ENUMERATED.getTemplate().decode(implicitTag, istream);
        return new CodeEnum(value.getValue());
    }
}
