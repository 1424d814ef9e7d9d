/*
 * Holds one decoded alternative, either an OCTET STRING or a TaggedChoice, and passes tag lookup
 * and encoding to whichever one it holds. Both the constructor and getValue read
 * ExtensionDecoder's shared static context. Calling getContext initialises ExtensionDecoder, and
 * its static block seeds the context with a non-null array, so the context is non-null unless
 * setContext(null) has been called.
 */
package pl.com.galmelix.asn1.extension;

import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.NodeHolder;

public class ChoiceElement implements ASN1Value {
    /**
     * Shared by all instances, and creating it initialises ExtensionDecoder, which seeds the
     * static context before any constructor here reads it.
     */
    final private static ExtensionDecoder decoder = new ExtensionDecoder();

    static public ExtensionDecoder getDecoder() {
        return decoder;
    }

    private OCTET_STRING universal;
    private TaggedChoice tagged;

    /**
     * With a non-null context, an OCTET STRING tag is stored in universal, and a SEQUENCE tag is
     * cast to TaggedChoice and stored in tagged. Any other tag throws IllegalArgumentException.
     */
    public ChoiceElement(ASN1Value value) {
        NodeHolder[] nodes = ExtensionDecoder.getContext();
        boolean matches = value.getTag().equals(OCTET_STRING.TAG);

        if (nodes != null) {
            if (matches) {
                universal = (OCTET_STRING) value;
                return;
            }

            matches = value.getTag().equals(SEQUENCE.TAG);
        }

        if (matches) {
            tagged = (TaggedChoice) value;

            if (nodes != null) {
                return;
            }
        }

        throw new IllegalArgumentException();
    }

    public Tag getTag() {
        return getValue().getTag();
    }

    /**
     * Returns universal when it was set, otherwise tagged, so at most one alternative is ever
     * reported.
     */
    public ASN1Value getValue() {
        NodeHolder[] nodes = ExtensionDecoder.getContext();

        if ((nodes != null) && (universal != null))
            return universal;

        return tagged;
    }

    public void encode(OutputStream ostream) throws IOException {
        getValue().encode(ostream);
    }

    /**
     * tagToUse is ignored, and the held value always encodes under its own tag.
     */
    public void encode(Tag tagToUse, OutputStream ostream) throws IOException {
        encode(ostream);
    }
}
