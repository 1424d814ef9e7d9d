/*
 * Builds a SEQUENCE of up to three SEQUENCE parts, each wrapped in EXPLICIT [0], [1] or [2], and
 * exposes the result through getSequence. Unlike OptionalTripleSequence, at least one part must be
 * supplied when the context is non-null.
 */
package pl.com.galmelix.asn1.extension;

import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.NodeHolder;

public class ThreeItemSequence implements ASN1Value {
    private SEQUENCE sequence;

    private SEQUENCE secondItem;

    private SEQUENCE firstItem;

    /**
     * Returns the assembled outer sequence, which is the same object that encode writes.
     */
    public SEQUENCE getSequence() {
        return sequence;
    }

    private SEQUENCE thirdItem;

    /**
     * With a non-null context, all three parts null throws IllegalArgumentException. Otherwise
     * each present part is appended in tag order, so (null, b, c) yields [1] b, [2] c.
     */
    public ThreeItemSequence(SEQUENCE firstItem, SEQUENCE secondItem, SEQUENCE thirdItem) {
        NodeHolder[] nodes = ExtensionDecoder.getContext();
        // target starts as firstItem and is switched to the new sequence only after thirdItem is
        // known to be non-null, so the final append adds the [2] part to the outer sequence.
        SEQUENCE target = firstItem;

        if (nodes != null) {
            if ((firstItem == null) && (secondItem == null) && (thirdItem == null)) {
                throw new IllegalArgumentException();
            }

            sequence = new SEQUENCE();

            if (firstItem != null) {
                this.firstItem = firstItem;
                sequence.addElement(new EXPLICIT(new Tag(0L), firstItem));
            }

            if (secondItem != null) {
                this.secondItem = secondItem;
                sequence.addElement(new EXPLICIT(new Tag(1L), secondItem));
            }

            // Returning here when thirdItem is null keeps the final append from wrapping a null
            // value.
            if (thirdItem == null) {
                return;
            }

            this.thirdItem = thirdItem;
            target = sequence;
        }

        target.addElement(new EXPLICIT(new Tag(2L), thirdItem));
    }

    static Tag tag = SEQUENCE.TAG;
    public Tag getTag() {
        return tag;
    }

    public void encode(OutputStream ostream)
            throws IOException {
        encode(tag, ostream);
    }

    /**
     * tagToUse replaces the outer tag, and the EXPLICIT wrappers inside keep their numbers.
     */
    public void encode(Tag tagToUse, OutputStream ostream)
            throws IOException {
        sequence.encode(tagToUse, ostream);
    }

    static private ThreeItemSpec spec = new ThreeItemSpec();

    static public ThreeItemSpec getSpec() {
        return spec;
    }
}
