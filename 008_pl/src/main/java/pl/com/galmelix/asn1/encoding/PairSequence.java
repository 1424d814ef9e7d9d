/*
 * Pairs a ChoiceWrapper with an optional NameSequence in a SEQUENCE that the constructor builds
 * and encode writes out. getInstance returns one shared PairSpec.
 */
package pl.com.galmelix.asn1.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import pl.com.galmelix.asn1.extension.PairSpec;

public class PairSequence implements ASN1Value {

    private ChoiceWrapper first;
    private NameSequence second;
    private SEQUENCE container;

    public ChoiceWrapper getFirst() {
        return first;
    }

    public NameSequence getSecond() {
        return second;
    }

    public PairSequence(ChoiceWrapper first, NameSequence second) {
        this.first = first;
        this.second = second;

        container = new SEQUENCE();
        // The first element is always added, so it stays at position 0. A null second part leaves
        // a one-element SEQUENCE.
        container.addElement(first);
        if (second != null) {
            container.addElement(second);
        }
    }
    private static PairSpec instance = new PairSpec();

    public static PairSpec getInstance() {
        return instance;
    }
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
        // Handing the tag to the container lets the caller override SEQUENCE in the encoding.
        container.encode(brokenPrototype, ostream);
    }
}
