package pl.com.galmelix.asn1.extension;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;

import pl.com.galmelix.xml.NodeHolder;

/**
 * Holds exactly one of two alternatives, a universal value or a TaggedChoice, decided by the
 * value's tag.
 */
public class ChoiceElement implements org.mozilla.jss.asn1.i {
    final private static ExtensionDecoder decoder = new ExtensionDecoder();

    static public ExtensionDecoder getDecoder() {
        return decoder;
    }

    private U universal;
    private TaggedChoice tagged;

    public ChoiceElement(org.mozilla.jss.asn1.i value) {
        NodeHolder[] nodes = ExtensionDecoder.getContext();
        // Matching the universal tag selects that branch. Otherwise the sequence tag is tried
        // next.
        boolean matches = value.getTag().equals(U.a);

        if (nodes != null) {
            if (matches) {
                universal = (U) value;
                return;
            }

            matches = value.getTag().equals(ac.e);
        }

        if (matches) {
            // The cast assumes any value carrying the sequence tag is a TaggedChoice.
            tagged = (TaggedChoice) value;

            if (nodes != null) {
                return;
            }
        }

        // A value with neither tag is rejected.
        throw new IllegalArgumentException();
    }

    /**
     * The reported tag is that of the held alternative, not a fixed one.
     */
    public ah getTag() {
        return getValue().getTag();
    }

    public org.mozilla.jss.asn1.i getValue() {
        NodeHolder[] nodes = ExtensionDecoder.getContext();

        if ((nodes != null) && (universal != null))
            return universal;

        return tagged;
    }

    public void encode(OutputStream ostream) throws IOException {
        getValue().encode(ostream);
    }

    /**
     * The supplied tag is ignored. A choice encodes under its alternative's own tag.
     */
    public void encode(ah tagToUse, OutputStream ostream) throws IOException {
        encode(ostream);
    }
}
