package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;

/** An OCSP responder named by the SHA-1 hash of its public key: [2] EXPLICIT OCTET STRING. */
public class AlternativeElement implements VersionRecord {

    /**
     * byKey in an OCSP ResponderID uses context tag [2].
     */
    private static final Tag TAG = Tag.get(2L);

    private final OCTET_STRING keyHash;

    public AlternativeElement(OCTET_STRING keyHash) {
        this.keyHash = keyHash;
    }

    public OCTET_STRING getKeyHash() {
        return keyHash;
    }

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
        // The given tag becomes the outer explicit tag. The OCTET STRING keeps its own universal
        // tag inside it.
        new EXPLICIT(implicitTag, keyHash).encode(ostream);
    }

    public static ASN1Template getTemplate() {
        return new ASN1Template() {
            private final EXPLICIT.Template inner = new EXPLICIT.Template(TAG, OCTET_STRING.getTemplate());

            @Override
            public boolean tagMatch(Tag tag) {
                return TAG.equals(tag);
            }

            @Override
            public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
                return decode(TAG, istream);
            }

            @Override
            public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
                // The outer tag is checked against implicitTag and stripped. The remaining content
                // must be an OCTET STRING for the cast to hold.
                EXPLICIT e = (EXPLICIT) inner.decode(implicitTag, istream);
                return new AlternativeElement((OCTET_STRING) e.getContent());
            }
        };
    }
}
