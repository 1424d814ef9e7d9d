package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * A revocation-status response as the local store keeps it: its status and, under [0], the
 * typed octets of its body (decoded by ValueDecoder).
 */
public class CertificateEntry implements ASN1Value {

    private static final Tag TAG = SEQUENCE.TAG;

    /**
     * One shared decoder instance is handed to every caller of getTemplate.
     */
    private static final ValueDecoder template = new ValueDecoder();

    private SEQUENCE body = new SEQUENCE();

    private AttributeValue attributeValue;

    public CertificateEntry(Status status, AttributeValue attributeValue) {
        body.addElement(status);
        // With a null attributeValue only the status is encoded, and [0] is left out entirely.
        if (attributeValue != null) {
            body.addElement(new EXPLICIT(new Tag(0L), attributeValue));
        }
        this.attributeValue = attributeValue;
    }

    public AttributeValue getAttributeValue() {
        return attributeValue;
    }

    public static ValueDecoder getTemplate() {
        return template;
    }

    static Tag getDefaultTag() {
        return TAG;
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        body.encode(out);
    }

    @Override
    public void encode(Tag tag, OutputStream out) throws IOException {
        // Writes the same SEQUENCE under the caller's tag, so the entry can be tagged implicitly.
        body.encode(tag, out);
    }
}
