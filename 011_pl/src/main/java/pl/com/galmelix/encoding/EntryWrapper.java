package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.Pair;
import pl.com.galmelix.cert.RevocationList;

/**
 * One revocation value of a SignedData's revocation set: a CRL as it stands, or revocation data
 * of another format (an OCSP response under its type's id) under the context tag [1].
 */
public class EntryWrapper implements ASN1Value {
    /**
     * Context tag [1], under which data of another format is told apart from a CRL.
     */
    private static final Tag OTHER = new Tag(1L);

    private final ASN1Value value;
    private final Tag tag;

    public EntryWrapper(RevocationList crl) {
        this.value = crl;
        // A CRL keeps its own tag, so it encodes unchanged among the set's values.
        this.tag = crl.getTag();
    }

    public EntryWrapper(Pair other) {
        this.value = other;
        this.tag = OTHER;
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        // The tag goes to the value as an implicit tag. With [1] it replaces the Pair's own tag.
        value.encode(implicitTag, ostream);
    }
}
