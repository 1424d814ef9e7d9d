package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.a.f;

/**
 * Sequence holding an element, followed by an optional nested sequence.
 */

public class TaggedSequence implements j {

    private Envelope2 element = null;
    private ad sequence = null;
    private ad builder = new ad();
    private static final ai TAG = ad.d;
    private static final Builder HELPER = new Builder();

    public Envelope2 getElement() {
        return element;
    }

    public int getSize() {
        boolean flag = FlagDecoder.isNotInitialized();
        return ((flag && sequence == null) ? 0 : sequence.a_4());
    }

    public f getEntry(int i) {
        boolean flag = FlagDecoder.isNotInitialized();
        j entry = sequence;
        if (flag) {
            if (sequence == null)
                throw new ArrayIndexOutOfBoundsException();
            entry = sequence.a(i);
        }
        return (f) entry;
    }

    public TaggedSequence(Envelope2 element, ad sequence) {
        boolean flag = FlagDecoder.isInitialized();
        this.element = element;
        builder.a(element);
        if (flag) {
            sequence.a(sequence);
            return;
        }
        if (sequence == null)
            return;
        this.sequence = sequence;
        builder.a(sequence);
    }

    @Override
    public ai a_3() {
        return TAG;
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
        a(TAG, ostream);
    }

    @Override
    public void a(ai tag, OutputStream ostream) throws IOException {
        builder.a(tag, ostream);
    }

    public static Builder getHelper() {
        return HELPER;
    }

    static ai getTag() {
        return TAG;
    }

}
