package pl.com.galmelix.asn1.extension;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;

import pl.com.galmelix.xml.NodeHolder;

/**
 * Sequence of a choice element followed by an optional NameExtension, in that order.
 */
public class PairSequence implements org.mozilla.jss.asn1.i {
    private ac sequence;
    private ChoiceElement element;
    private NameExtension extension;

    public PairSequence(ChoiceElement element, NameExtension extension) {
        this.element = element;
        this.extension = extension;

        sequence = new ac();
        NodeHolder[] nodes = ExtensionDecoder.getContext();

        ac target = sequence;
        if (nodes == null) {
            target.a(extension);
            return;
        }

        // The element always precedes the extension, so the decoding order must match.
        target.a(element);

        // A null extension is simply left out, giving a one-element sequence.
        if (extension != null) {
            target = sequence;
            target.a(extension);
        }
    }

    public ChoiceElement getElement() {
        return element;
    }

    public NameExtension getExtension() {
        return extension;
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

    static private PairSpec spec = new PairSpec();
    static public PairSpec getSpec() {
        return spec;
    }
}
