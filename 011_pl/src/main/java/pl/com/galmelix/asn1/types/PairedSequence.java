package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class PairedSequence implements org.mozilla.jss.asn1.j {

    private ChoiceValue first;
    private EnvelopeSequence second;
    private ad container;

    public ChoiceValue getFirst() { return first; }
    public EnvelopeSequence getSecond() { return second; }

    /**
     * Builds a two-element sequence: the choice value first, then the envelope.
     */
    public PairedSequence(ChoiceValue obj, EnvelopeSequence obj1) {
        boolean isReady = CodecRegistry.isReady();

        first = obj;
        second = obj1;
        container = new ad();

        ad tmp = container;
        // With the flag clear the choice is added, and a null envelope ends the sequence there.
        if (!isReady) {

            tmp.a(obj);
            if (obj1 == null)
                return;

            tmp = container;
        }

        tmp.a(obj1);
    }

    static ai tag = ad.e;

    @Override
    public ai a_3() { return tag; }

    @Override
    public void a(OutputStream obj) throws IOException { a(tag, obj); }

    @Override
    public void a(ai obj, OutputStream obj1) throws IOException { container.a(obj, obj1); }

    public static PairedSequenceTemplate getInstance() { return instance; }

    private static PairedSequenceTemplate instance = new PairedSequenceTemplate();

}
