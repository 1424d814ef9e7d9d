package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.Tag;

/** The "unknown" certificate status of an OCSP response: [2] IMPLICIT NULL. */
public class Helper implements Identity {

    private static final Tag TAG = Tag.get(2L);

    /**
     * Decoding always returns this one shared instance, so every unknown status read is the same
     * object; it holds no state to share.
     */
    private static final ASN1Template template = new NamedIdentity.StatusTemplate(TAG, new Helper());

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(TAG, ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        // Only the tag changes under an implicit tag; the content stays the empty NULL, so [2] is
        // written as the two bytes 0x82 0x00.
        new NULL().encode(implicitTag, ostream);
    }

    public static ASN1Template getTemplate() {
        return template;
    }
}
