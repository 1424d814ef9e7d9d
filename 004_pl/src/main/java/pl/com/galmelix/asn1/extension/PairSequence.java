/*
 * Holds a ChoiceElement and an optional NameExtension as a SEQUENCE built once in the constructor.
 * Encoding writes that sequence, and the getters return the original arguments.
 */
package pl.com.galmelix.asn1.extension;

import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.NodeHolder;

public class PairSequence implements ASN1Value {
    private SEQUENCE sequence;
    private ChoiceElement element;
    private NameExtension extension;

    /**
     * With a non-null context the element goes first, then the extension only when it is non-null,
     * so (c, null) encodes one element. With a null context only the extension is added, and the
     * element is left out of the encoding although getElement still returns it.
     */
    public PairSequence(ChoiceElement element, NameExtension extension) {
        this.element = element;
        this.extension = extension;

        sequence = new SEQUENCE();
        NodeHolder[] nodes = ExtensionDecoder.getContext();

        SEQUENCE target = sequence;
        if (nodes == null) {
            target.addElement(extension);
            return;
        }

        target.addElement(element);

        if (extension != null) {
            target = sequence;
            target.addElement(extension);
        }
    }

    public ChoiceElement getElement() {
        return element;
    }

    public NameExtension getExtension() {
        return extension;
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
     * tagToUse replaces the outer SEQUENCE tag.
     */
    public void encode(Tag tagToUse, OutputStream ostream)
            throws IOException {
        sequence.encode(tagToUse, ostream);
    }

    static private PairSpec spec = new PairSpec();
    static public PairSpec getSpec() {
        return spec;
    }
}
