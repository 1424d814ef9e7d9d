/*
 * Encodes up to three parts as a SEQUENCE: a SingleItemSequence, an ItemListSequence and a
 * DualSequence, each wrapped in an EXPLICIT context tag [0], [1] or [2]. A missing part is left
 * out instead of being encoded as NULL, so the tag numbers that appear tell a decoder which parts
 * are present. The getters return the parts as they were passed in.
 */
package pl.com.galmelix.asn1.extension;

import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.DualSequence;
import pl.com.galmelix.xml.NodeHolder;

public class OptionalTripleSequence implements ASN1Value {
    private SEQUENCE sequence;
    private SingleItemSequence firstItem;
    private ItemListSequence secondItem;
    private DualSequence thirdItem;

    public SingleItemSequence getFirstItem() {
        return firstItem;
    }

    public ItemListSequence getSecondItem() {
        return secondItem;
    }

    public DualSequence getThirdItem() {
        return thirdItem;
    }

    /**
     * With a non-null context each non-null part is appended. For example, (null, list, dual)
     * yields [1] list, [2] dual, and (a, null, null) yields only [0] a. The appends run in
     * ascending tag order, which matches the declared field order that a decoder expects.
     */
    public OptionalTripleSequence(SingleItemSequence firstItem,
                                  ItemListSequence secondItem,
                                  DualSequence thirdItem) {
        this.firstItem = firstItem;
        this.secondItem = secondItem;
        this.thirdItem = thirdItem;

        NodeHolder[] nodes = ExtensionDecoder.getContext();

        if (nodes != null) {
            sequence = new SEQUENCE();
        }

        if ((nodes == null) || (firstItem != null)) {
            // EXPLICIT adds a constructed context-specific tag around the inner value's complete
            // encoding, including that value's own SEQUENCE tag.
            sequence.addElement(new EXPLICIT(new Tag(0L), firstItem));
        }

        if (secondItem != null) {
            sequence.addElement(new EXPLICIT(new Tag(1L), secondItem));
        }

        if (thirdItem != null) {
            sequence.addElement(new EXPLICIT(new Tag(2L), thirdItem));
        }
    }

    static Tag tag = SEQUENCE.TAG;
    public Tag getTag() {
        return tag;
    }

    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    /**
     * tagToUse changes only the outer tag, and the [0], [1] and [2] wrappers inside are
     * unaffected.
     */
    public void encode(Tag tagToUse, OutputStream ostream) throws IOException {
        sequence.encode(tagToUse, ostream);
    }

    static private OptionalTripleSpec spec = new OptionalTripleSpec();

    static public OptionalTripleSpec getSpec() {
        return spec;
    }
}
