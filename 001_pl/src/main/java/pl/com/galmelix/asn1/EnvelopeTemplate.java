package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.aj;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.asn1.z;

/**
 * Decoder for Envelope; the spec entries must stay in the same order and type as the fields
 * Envelope writes.
 */
public class EnvelopeTemplate implements h {
    private X spec = new X();

    public EnvelopeTemplate() {
        spec.a(ar.d());
        spec.a(w.a_5());
        spec.a(z.a_5());
        // first and second are read as sequences whose elements are all z values.
        spec.a(new W(z.a_5()));
        spec.a(new W(z.a_5()));
        spec.a(w.a_5());
        spec.a(w.a_5());
        spec.a(w.a_5());
        spec.a(aj.a_5());
    }

    /**
     * Returns true iff the given tag matches the type
     * which this template tries to decode.
     */
    @Override
    public boolean a(af tag) {
        return Envelope.defaultTag().equals(tag);
    }

    /**
     * Decodes the object using its default tag.
     */
    @Override
    public j a(InputStream is)
            throws InvalidBERException, IOException {
        return a(Envelope.defaultTag(), is);
    }

    /**
     * Decodes the object, reading its sequence under the given tag.
     */
    @Override
    public j a(af explicitTag, InputStream is)
            throws InvalidBERException, IOException {
        // Elements are read back by position, so the index order must match the spec order above.
        aa seq = (aa) spec.a(explicitTag, is);
        int i = 0;
        ar version = (ar) seq.a(i++);
        w keyId = (w) seq.a(i++);
        z type = (z) seq.a(i++);
        aa first = (aa) seq.a(i++);
        aa second = (aa) seq.a(i++);
        w label = (w) seq.a(i++);
        w digest = (w) seq.a(i++);
        w extra = (w) seq.a(i++);
        aj payload = (aj) seq.a(i++);

        // Builds through the full constructor, so the decoded sequence is stored and written back
        // as is.
        return new Envelope(version, keyId, type, first, second, label, digest, extra , payload);
    }


}
