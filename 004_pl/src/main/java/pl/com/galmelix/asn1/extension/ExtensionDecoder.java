/*
 * Decodes a CHOICE between an OCTET STRING and a TaggedChoice and hands back the chosen inner
 * value rather than the CHOICE wrapper. It also owns a static NodeHolder array, the context that
 * every value class in this package reads in its constructor. The static block installs a
 * five-slot array when the class is initialised, so getContext returns non-null until setContext
 * replaces it.
 */
package pl.com.galmelix.asn1.extension;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.NodeHolder;

public class ExtensionDecoder implements ASN1Template {
    private CHOICE.Template registry =
            new CHOICE.Template();
    static private NodeHolder[] context;

    static {
        NodeHolder[] nodes = getContext();
        if (nodes == null) {
            setContext(new NodeHolder[5]);
        }
    }

    public ExtensionDecoder() {
        // Alternatives are matched by tag, so the OCTET STRING tag and TaggedChoice's tag must
        // differ for decoding to pick one.
        registry.addElement(OCTET_STRING.getTemplate());
        registry.addElement(TaggedChoice.getInstance());
    }


    public boolean tagMatch(Tag tag) {
        return registry.tagMatch(tag);
    }

    /**
     * Unwraps CHOICE.getValue, so callers receive the OCTET_STRING or TaggedChoice object
     * directly, which is the form ChoiceElement's constructor casts to.
     */
    public ASN1Value decode(InputStream istream)
            throws IOException, InvalidBERException {
        return ((CHOICE) registry.decode(istream)).getValue();
    }

    /**
     * The outer tag is ignored because a CHOICE is identified by its alternatives' own tags.
     */
    public ASN1Value decode(Tag tag, InputStream istream)
            throws IOException, InvalidBERException {
        return decode(istream);
    }

    public static void setContext(NodeHolder[] context) {
        ExtensionDecoder.context = context;
    }

    public static NodeHolder[] getContext() {
        return context;
    }
}
