package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.aj;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.asn1.z;

/**
 * SequenceModule.java
 *
 * Describes SequenceRecord
 */
public class SequenceModule implements ASN1Template {

    private X registry;

    /**
     * Creates the template for the elements of a SequenceRecord
     */
    public SequenceModule() {

        this.registry = new X();

        // add templates to sequence
        // version number
        registry.a(ar.d());
        // Nine entries in the same order as SequenceRecord's fields: version, serial, algorithm,
        // the two lists of z, the two validity values, issuer id and public key.
        registry.a(w.a_5());
        registry.a(z.a_5());
        registry.a(new W(z.a_5()));
        registry.a(new W(z.a_5()));
        registry.a(w.a_5());
        registry.a(w.a_5());
        registry.a(w.a_5());
        registry.a(aj.a_5());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Accepts only the record's own sequence tag, so an implicitly tagged record is not
        // matched through this method even though decode(Tag, InputStream) takes any tag.
        return SequenceRecord.getSequenceTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream derData) throws InvalidBERException, IOException {
        return decode(SequenceRecord.getSequenceTag(), derData);
    }

    @Override
    public ASN1Value decode(Tag t, InputStream ds) throws InvalidBERException, IOException {
        int i = 0;
        SequenceRecord sr;
        aa seq;
        ar version;
        w serial;
        z algorithm;
        aa firstList;
        aa secondList;
        w notBefore;
        w notAfter;
        w issuerId;
        aj publicKey;

        // Decoding under the caller's tag allows implicit tagging; the element reads below rely on
        // all nine templates having produced a value.
        seq = (aa) registry.decode(t, ds);

        // Casts follow the registration order; reordering either list breaks decoding with
        // ClassCastException.
        version = (ar) seq.a(i++);
        serial = (w) seq.a(i++);
        algorithm = (z) seq.a(i++);
        firstList = (aa) seq.a(i++);
        secondList = (aa) seq.a(i++);
        notBefore = (w) seq.a(i++);
        notAfter = (w) seq.a(i++);
        issuerId = (w) seq.a(i++);
        publicKey = (aj) seq.a(i++);

        sr = new SequenceRecord(version, serial, algorithm, firstList, secondList, notBefore, notAfter, issuerId, publicKey);
        return sr;
    }
}
