/*
 * Pairs a ChoiceValue with an EnvelopeSequence in one SEQUENCE, choice first, and keeps both for
 * the getters whatever ends up encoded.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class PairedSequence implements org.mozilla.jss.asn1.ASN1Value {

    private ChoiceValue first;
    private EnvelopeSequence second;
    private SEQUENCE container;

    public ChoiceValue getFirst() { return first; }
    public EnvelopeSequence getSecond() { return second; }

    public PairedSequence(ChoiceValue choice, EnvelopeSequence envelope) {
        boolean isReady = CodecRegistry.isReady();

        first = choice;
        second = envelope;
        container = new SEQUENCE();

        SEQUENCE tmp = container;
        // Flag clear: the choice is added, and a null envelope returns early, leaving a
        // one-element SEQUENCE. Flag set: only the envelope is added.
        if (!isReady) {

            tmp.addElement(choice);
            if (envelope == null)
                return;

            tmp = container;
        }

        tmp.addElement(envelope);
    }

    static Tag tag = SEQUENCE.TAG;

    @Override
    public Tag getTag() { return tag; }

    @Override
    public void encode(OutputStream ostream) throws IOException { encode(tag, ostream); }

    /**
     * Implicit tagging: a supplied tag replaces the outer SEQUENCE tag while the elements keep
     * their own tags.
     */
    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException { container.encode(tag, ostream); }

    public static PairedSequenceTemplate getInstance() { return instance; }

    private static PairedSequenceTemplate instance = new PairedSequenceTemplate();

}
