/*
 * Builds the outer SEQUENCE once in the constructor and encodes it as is, while the getters hand
 * back the two parts as passed. getInstance returns one shared NamedPairSpec.
 */
package pl.com.galmelix.asn1.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.asn1.extension.NamedPairSpec;

/**
 * A required choice followed by an optional PairSequence, encoded in that order.
 */
public class OptionalPair implements ASN1Value {

    private ChoiceWrapper first;
    private PairSequence second;
    private SEQUENCE container;

    public ChoiceWrapper getFirst() {
        return first;
    }

    public PairSequence getSecond() {
        return second;
    }

    public OptionalPair(ChoiceWrapper first, PairSequence second) {
        container = new SEQUENCE();
        this.first = first;
        container.addElement(first);
        // With a null second part only the choice is added, so the encoded SEQUENCE holds one
        // element instead of two, and getSecond returns null.
        if (second != null) {
            container.addElement(second);
        }
        this.second = second;
    }
    private static NamedPairSpec instance = new NamedPairSpec();

    public static NamedPairSpec getInstance() {
        return instance;
    }
    /**
     * This static, package-visible tag is shared by every OptionalPair, and both getTag and
     * encode(OutputStream) read it.
     */
    static Tag tag = SEQUENCE.TAG;

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    @Override
    public void encode(Tag brokenPrototype, OutputStream ostream) throws IOException {
        // The given tag reaches the container, so a caller's tag replaces SEQUENCE in the output.
        container.encode(brokenPrototype, ostream);
    }
}
