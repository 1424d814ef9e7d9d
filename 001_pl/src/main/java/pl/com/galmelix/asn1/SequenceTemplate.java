package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

/**
 * Decoder for Sequence: one element, a sequence whose items are all Tuple values.
 */
public class SequenceTemplate implements h {

    private X spec = new X();

    public SequenceTemplate() {
        W itemWrapper = new W(Tuple.getTemplate());
        spec.a(itemWrapper);
    }

    /**
     * Returns true iff the given tag matches the type
     * which this template tries to decode.
     */
    @Override
    public boolean a(af tag) {
        return Sequence.defaultTag().equals(tag);
    }

    /**
     * Decodes the object using its default tag.
     */
    @Override
    public j a(InputStream is)
            throws InvalidBERException, IOException {
        return a(Sequence.defaultTag(), is);
    }

    /**
     * Decodes the object, reading its sequence under the given tag.
     */
    @Override
    public j a(af explicitTag, InputStream is)
            throws InvalidBERException, IOException {
        aa seq = (aa) spec.a(explicitTag, is);
        int i = 0;
        // Only that single element is read, and it becomes the items of the new Sequence.
        aa items = (aa) seq.a(i++);
        return new Sequence(items);
    }

}
