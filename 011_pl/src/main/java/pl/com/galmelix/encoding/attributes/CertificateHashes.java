package pl.com.galmelix.encoding.attributes;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * The complete certificate references of a CAdES-C signature: the sequence of the ids of the
 * certificates its chain was checked against.
 */
public class CertificateHashes implements ASN1Value {
    private final SEQUENCE ids;

    public CertificateHashes(SEQUENCE ids) {
        this.ids = ids;
    }

    @Override
    public Tag getTag() {
        // Always SEQUENCE, even when encode is given an implicit tag.
        return SEQUENCE.TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        // The ids are written as they are, with no wrapper of their own.
        ids.encode(ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        ids.encode(implicitTag, ostream);
    }
}
