package pl.com.galmelix.asn1.extension;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;

import pl.com.galmelix.xml.NodeHolder;

/**
 * Holds up to three optional items, each wrapped under context tags [0], [1] and [2] in that order
 * inside one sequence. At least one item must be non-null.
 */
public class ThreeItemSequence implements org.mozilla.jss.asn1.i {
    private ac sequence;

    private ac secondItem;

    private ac firstItem;

    public ac getSequence() {
        return sequence;
    }

    private ac thirdItem;

    public ThreeItemSequence(ac firstItem, ac secondItem, ac thirdItem) {
        NodeHolder[] nodes = ExtensionDecoder.getContext();
        ac target = firstItem;

        if (nodes != null) {
            // All three items absent would encode an empty sequence, so this is rejected.
            if ((firstItem == null) && (secondItem == null) && (thirdItem == null)) {
                throw new IllegalArgumentException();
            }

            sequence = new ac();

            if (firstItem != null) {
                this.firstItem = firstItem;
                sequence.a(new J(new ah(0L), firstItem));
            }

            if (secondItem != null) {
                this.secondItem = secondItem;
                sequence.a(new J(new ah(1L), secondItem));
            }

            // Without a third item the sequence is complete after tags [0] and [1].
            if (thirdItem == null) {
                return;
            }

            this.thirdItem = thirdItem;
            target = sequence;
        }

        // When the context is set, target is the sequence here, so the third item is appended
        // under tag [2] after the first two.
        target.a(new J(new ah(2L), thirdItem));
    }

    static ah tag = ac.e;
    public ah getTag() {
        return tag;
    }

    public void encode(OutputStream ostream)
            throws IOException {
        encode(tag, ostream);
    }

    public void encode(ah tagToUse, OutputStream ostream)
            throws IOException {
        sequence.encode(tagToUse, ostream);
    }

    static private ThreeItemSpec spec = new ThreeItemSpec();

    static public ThreeItemSpec getSpec() {
        return spec;
    }
}
