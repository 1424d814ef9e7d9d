package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.Tag;

/** The "good" certificate status of an OCSP response: [0] IMPLICIT NULL. */
public class NamedIdentity implements Identity {

    private static final Tag TAG = Tag.get(0L);

    /**
     * Decoding always returns this one shared instance; it holds no state, so sharing it between
     * responses is harmless.
     */
    private static final ASN1Template template = new StatusTemplate(TAG, new NamedIdentity());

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
        // The content is the empty NULL, so [0] is written as the two bytes 0x80 0x00.
        new NULL().encode(implicitTag, ostream);
    }

    public static ASN1Template getTemplate() {
        return template;
    }

    /** Decodes a NULL under the status's tag into the status value. */
    static class StatusTemplate implements ASN1Template {

        private final Tag tag;
        private final Identity value;

        StatusTemplate(Tag tag, Identity value) {
            this.tag = tag;
            this.value = value;
        }

        @Override
        public boolean tagMatch(Tag other) {
            // Matches only this status's own tag, so the good and unknown templates never both
            // accept the same element.
            return tag.equals(other);
        }

        @Override
        public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
            return decode(tag, istream);
        }

        @Override
        public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
            // The NULL is still read so the stream moves past it and a non-empty content fails;
            // what was read is dropped and the shared value returned.
            NULL.getTemplate().decode(implicitTag, istream);
            return value;
        }
    }
}
