package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

/**
 * Decodes a Status (the enumerated status of a response).
 */
public class StatusCodec implements ASN1Template {

    private ASN1Template decoder = ENUMERATED.getTemplate();

    @Override
    public boolean tagMatch(Tag tag) {
        // Only the Status default tag is accepted here.
        return Status.getDefaultTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
        return decode(Status.getDefaultTag(), in);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
        // Decoding under the given tag lets implicit tagging work. The Status keeps only the
        // enumerated number.
        return new Status(((ENUMERATED) decoder.decode(tag, in)).getValue());
    }
}
