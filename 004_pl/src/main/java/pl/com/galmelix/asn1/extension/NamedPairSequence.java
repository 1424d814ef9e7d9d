package pl.com.galmelix.asn1.extension;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;

import pl.com.galmelix.asn1.OptionalValue;
import pl.com.galmelix.xml.NodeHolder;

/**
 * Sequence of a required choice element followed by an optional value.
 */
public class NamedPairSequence implements org.mozilla.jss.asn1.i {
    private ac sequence;
    private ChoiceElement element;
    private OptionalValue optionalItem;

    public NamedPairSequence(ChoiceElement element, OptionalValue optionalItem) {
        NodeHolder[] nodes = ExtensionDecoder.getContext();

        sequence = new ac();
        this.element = element;
        // The element is appended unconditionally, even when null, so it always occupies the first
        // position.
        sequence.a(element);

        if (nodes != null) {
            // A null optional value is omitted from the encoding and is left as null for the
            // getter.
            if (optionalItem != null) {
                sequence.a(optionalItem);
            }

            this.optionalItem = optionalItem;
        }
    }

    public ChoiceElement getElement() {
        return element;
    }

    public OptionalValue getOptionalItem() {
        return optionalItem;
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

    static private NamedPairSpec spec = new NamedPairSpec();

    static public NamedPairSpec getSpec() {
        return spec;
    }
}
