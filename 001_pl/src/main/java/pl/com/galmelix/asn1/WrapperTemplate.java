package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

/**
 * Decoder for Wrapper; both elements are declared optional with b, matching the nullable
 * constructor arguments.
 */
public class WrapperTemplate implements h {

    private X spec = new X();

    public WrapperTemplate() {
        spec.b(R.e());
        // The second element is a sequence whose items are TaggedChoice2 values.
        spec.b(new W(TaggedChoice2.getTemplate()));
    }


    /**
     * Returns true iff the given tag matches the type
     * which this template tries to decode.
     */
    @Override
    public boolean a(af tag) {
        return Wrapper.defaultTag().equals(tag);
    }

    /**
     * Decodes the object using its default tag.
     */
    @Override
    public j a(InputStream is)
            throws InvalidBERException, IOException {
        return a(Wrapper.defaultTag(), is);
    }

    /**
     * Decodes the object, reading its sequence under the given tag.
     */
    @Override
    public j a(af explicitTag, InputStream is)
            throws InvalidBERException, IOException {
        aa seq = (aa) spec.a(explicitTag, is);
        int i = 0;
        // Positions 0 and 1 are passed on; an element left out decodes as null and is then skipped
        // by the constructor.
        return new Wrapper(
                (R) seq.a(i++),
                (aa) seq.a(i++));
    }

}
