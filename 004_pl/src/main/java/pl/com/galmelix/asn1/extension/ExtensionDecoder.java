package pl.com.galmelix.asn1.extension;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.ah;

import pl.com.galmelix.xml.NodeHolder;

/**
 * Decodes either alternative of ChoiceElement by trying the registered templates in the registry.
 */
public class ExtensionDecoder implements org.mozilla.jss.asn1.h {
    private org.mozilla.jss.asn1.q registry =
            new org.mozilla.jss.asn1.q();
    /**
     * Shared static state read by every constructor in this package. Whether it is null changes
     * how those constructors build their encodings.
     */
    static private NodeHolder[] context;

    static {
        // Ensures a five-slot context exists once this class loads, unless one was already set.
        NodeHolder[] nodes = getContext();
        if (nodes == null) {
            setContext(new NodeHolder[5]);
        }
    }

    public ExtensionDecoder() {
        registry.a(U.d());
        registry.a(TaggedChoice.getInstance());
    }


    public boolean tagMatch(ah tag) {
        return registry.tagMatch(tag);
    }

    public org.mozilla.jss.asn1.i decode(InputStream istream)
            throws IOException, InvalidBERException {
        // The registry yields a wrapper, and the actual decoded value is unwrapped from it.
        return ((org.mozilla.jss.asn1.p) registry.decode(istream)).a();
    }

    public org.mozilla.jss.asn1.i decode(ah tag, InputStream istream)
            throws IOException, InvalidBERException {
        // The tag is ignored because the registry picks the alternative from the stream itself.
        return decode(istream);
    }

    public static void setContext(NodeHolder[] context) {
        ExtensionDecoder.context = context;
    }

    public static NodeHolder[] getContext() {
        return context;
    }
}
