package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * The digest of the object an owner or issuer is known by: the object's kind, its type when
 * the kind says "other", the digest algorithm and the digest (decoded by LayoutElement).
 */
public class ExtraData implements ASN1Value {

    public static final Tag TAG = SEQUENCE.TAG;

    private SEQUENCE body = new SEQUENCE();

    public ExtraData(ENUMERATED kind, OBJECT_IDENTIFIER otherKind, AlgorithmIdentifier algorithm, BIT_STRING digest) {
        // Elements are written in the order they are added: kind, optional type, algorithm,
        // digest.
        body.addElement(kind);
        // The type is written only when given. LayoutElement reads it as optional, so the two stay
        // in step.
        if (otherKind != null) {
            body.addElement(otherKind);
        }
        body.addElement(algorithm);
        body.addElement(digest);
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
        body.encode(tag, out);
    }
}
