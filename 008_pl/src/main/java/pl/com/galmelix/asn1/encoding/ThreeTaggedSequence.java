/*
 * Builds a SEQUENCE of up to three SEQUENCE parts, each under its own explicit context tag, and
 * encodes it. getContainer exposes that built SEQUENCE, and getInstance returns one shared
 * ThreeItemSpec.
 */
package pl.com.galmelix.asn1.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import pl.com.galmelix.asn1.extension.ThreeItemSpec;

public class ThreeTaggedSequence implements ASN1Value {

    private SEQUENCE container;

    private SEQUENCE first;
    private SEQUENCE second;
    private SEQUENCE third;

    public SEQUENCE getContainer() {
        return container;
    }

    public ThreeTaggedSequence(SEQUENCE first, SEQUENCE second, SEQUENCE third) {
        // at least one of the tagged elements is required
        if (first == null && second == null && third == null) {
            throw new IllegalArgumentException();
        }
        // Parts are added in argument order with fixed numbers [0], [1] and [2], so a missing part
        // leaves a gap. For example, passing only the third gives a one-element SEQUENCE holding
        // [2].
        container = new SEQUENCE();

        if (first != null) {
            this.second = first;
            container.addElement(new EXPLICIT(new Tag(0L), first));
        }
        if (second != null) {
            this.first = second;
            container.addElement(new EXPLICIT(new Tag(1L), second));
        }
        if (third != null) {
            this.third = third;
            container.addElement(new EXPLICIT(new Tag(2L), third));
        }
    }
    private static ThreeItemSpec instance = new ThreeItemSpec();

    public static ThreeItemSpec getInstance() {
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
        // The tag argument replaces SEQUENCE on the outer container, and encode(OutputStream)
        // passes SEQUENCE.TAG.
        container.encode(brokenPrototype, ostream);
    }
}
