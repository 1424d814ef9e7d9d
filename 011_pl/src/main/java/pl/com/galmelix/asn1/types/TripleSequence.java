package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

/**
 * Holds up to three items, each wrapped with context tag 0, 1 or 2 in that order, and encodes them
 * as one sequence.
 */
public class TripleSequence implements org.mozilla.jss.asn1.j {

    private ad container;
    private ad firstItem;
    private ad secondItem;
    private ad thirdItem;

    public ad getContainer() { return container; }

    public TripleSequence(ad first, ad second, ad third) {
        boolean isReady = CodecRegistry.isReady();
        if (isReady) {
            // With the flag set no container is built; the third item is added to the first one
            first.a(new K(new ai(2L), third));
            return;
        }
        // When the flag is clear at least one item must be given, else IllegalArgumentException.
        if (first == null && second == null && third == null)
            throw new IllegalArgumentException();
        // Absent items are skipped, so a lone third item still carries tag 2.
        container = new ad();
        if (first != null) {
            firstItem = first;
            container.a(new K(new ai(0L), first));
        }
        if (second != null) {
            secondItem = second;
            container.a(new K(new ai(1L), second));
        }
        if (third != null) {
            thirdItem = third;
            container.a(new K(new ai(2L), third));
        }
    }

    static ai tag = ad.e;

    @Override
    public ai a_3() { return tag; }

    @Override
    public void a(OutputStream obj) throws IOException { a(tag, obj); }

    @Override
    public void a(ai obj, OutputStream obj1) throws IOException { container.a(obj, obj1); }

    public static TripleSequenceTemplate getInstance() { return instance; }

    private static TripleSequenceTemplate instance = new TripleSequenceTemplate();

}
