/*
 * Pairs a ChoiceElement with an optional PairSequence inside a SEQUENCE built at construction, and
 * encodes that sequence. The single-type import takes precedence over the same-named class in this
 * package, so the PairSequence here is pl.com.galmelix.asn1.PairSequence.
 */
package pl.com.galmelix.asn1.extension;

import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.xml.NodeHolder;

public class NamedPairSequence implements ASN1Value {
    private SEQUENCE sequence;
    private ChoiceElement element;
    private PairSequence optionalItem;

    /**
     * The element is always the first entry. With a non-null context the optional item is appended
     * only when it is non-null, so (c, null) encodes one element. With a null context optionalItem
     * is neither stored nor encoded, and getOptionalItem returns null.
     */
    public NamedPairSequence(ChoiceElement element, PairSequence optionalItem) {
        NodeHolder[] nodes = ExtensionDecoder.getContext();

        sequence = new SEQUENCE();
        this.element = element;
        sequence.addElement(element);

        if (nodes != null) {
            if (optionalItem != null) {
                sequence.addElement(optionalItem);
            }

            this.optionalItem = optionalItem;
        }
    }

    public ChoiceElement getElement() {
        return element;
    }

    public PairSequence getOptionalItem() {
        return optionalItem;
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
     * Encodes the prebuilt sequence, not the fields, so what is written is fixed by the
     * constructor's choices.
     */
    public void encode(Tag tagToUse, OutputStream ostream)
            throws IOException {
        sequence.encode(tagToUse, ostream);
    }

    static private NamedPairSpec spec = new NamedPairSpec();

    static public NamedPairSpec getSpec() {
        return spec;
    }
}
