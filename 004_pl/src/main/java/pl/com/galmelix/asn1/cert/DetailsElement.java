package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.Name;

/** An OCSP responder named by its distinguished name: [1] EXPLICIT Name. */
public class DetailsElement implements VersionRecord {

    /**
     * byName in an OCSP ResponderID uses context tag [1]. It is explicit because Name is a CHOICE
     * and cannot take an implicit tag.
     */
    private static final Tag TAG = Tag.get(1L);

    private final Name name;

    public DetailsElement(Name name) {
        this.name = name;
    }

    public Name getName() {
        return name;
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
        // The given tag is the outer explicit tag. The Name keeps its own SEQUENCE tag inside it.
        new EXPLICIT(implicitTag, name).encode(ostream);
    }

    public static ASN1Template getTemplate() {
        return new ASN1Template() {
            private final EXPLICIT.Template inner = new EXPLICIT.Template(TAG, Name.getTemplate());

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
                // The wrapper is stripped, and its content is cast to Name.
                EXPLICIT e = (EXPLICIT) inner.decode(implicitTag, istream);
                return new DetailsElement((Name) e.getContent());
            }
        };
    }
}
