/*
 * Represents an ASN.1 SEQUENCE with an optional ExtensionSet followed by an optional ChoiceValue.
 * Each constructor adds only the parts it receives to an internal JSS SEQUENCE, so absent parts
 * are left out of the encoding, and the no-argument form encodes an empty SEQUENCE. PairDecoder
 * uses the package-level tag accessor and rebuilds instances through the matching constructor.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class Pair implements ASN1Value {

    private static final Tag TAG = SEQUENCE.TAG;

    private static final PairDecoder DECODER = new PairDecoder();

    public static PairDecoder getDecoder() {
        return DECODER;
    }

    public Pair() {}

    /**
     * Only the constructors add to it. With both parts the ExtensionSet goes first, which matches
     * the slot order PairDecoder reads.
     */
    private SEQUENCE encoder = new SEQUENCE();

    public Pair(final ExtensionSet first) {
        this.first = first;
        encoder.addElement(first);
    }

    public Pair(final ChoiceValue second) {
        this.second = second;
        encoder.addElement(second);
    }

    public Pair(final ExtensionSet extensionSet,
                final ChoiceValue choiceValue) {
        this.first = extensionSet;
        this.second = choiceValue;
        encoder.addElement(extensionSet);
        encoder.addElement(choiceValue);
    }

    private ChoiceValue second;

    public ChoiceValue getSecond() {
        return second;
    }

    private ExtensionSet first;

    public ExtensionSet getFirst() {
        return first;
    }

    @Override
    public void encode(final OutputStream out) throws IOException {
        encoder.encode(out);
    }

    @Override
    public void encode(final Tag tag, final OutputStream out)
            throws IOException {
        // Writes the same elements under the given tag instead of SEQUENCE, for implicit tagging.
        encoder.encode(tag, out);
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    /**
     * Package-level so that PairDecoder can match and decode without an instance.
     */
    static Tag getSequenceTag() {
        return TAG;
    }

}
