package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.xml.Node;

/**
 * Decodes either registered alternative and wraps it in a ChoiceValue.
 */
public class ChoiceDecoder2 implements org.mozilla.jss.asn1.h {

    private org.mozilla.jss.asn1.q registry;

    public ChoiceDecoder2() {
        this.registry = new org.mozilla.jss.asn1.q();
        // Both alternatives are registered so that a(tag) accepts either tag.
        registry.a(org.mozilla.jss.asn1.ak.a_5());
        registry.a(org.mozilla.jss.asn1.aj.a_5());
    }

    @Override
    public boolean a(org.mozilla.jss.asn1.af tag) {
        return registry.a(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream istream) throws IOException, InvalidBERException {
        Node[] nodes = Strings.nodes();
        // The decoded value's a_4() is the inner value stored in the ChoiceValue.
        org.mozilla.jss.asn1.p value = (org.mozilla.jss.asn1.p) registry.a(istream);
        org.mozilla.jss.asn1.af tag = value.a_3();
        boolean composite;
        if (nodes == null) {
            if (tag.equals(org.mozilla.jss.asn1.ak.c)) {
                return new ChoiceValue(ChoiceValue.TAG_SIMPLE, value.a_4());
            }
            composite = tag.equals(org.mozilla.jss.asn1.aj.c);
        } else {
            composite = tag.equals(org.mozilla.jss.asn1.ak.c);
        }
        if (composite) {
            return new ChoiceValue(ChoiceValue.TAG_COMPOSITE, value.a_4());
        }
        // A tag that matches neither branch yields null rather than an exception.
        return null;
    }

    @Override
    public org.mozilla.jss.asn1.j a(org.mozilla.jss.asn1.af tag, InputStream istream) throws IOException,
            InvalidBERException {
        // The tag argument is ignored; the registry picks the alternative from the stream.
        return a(istream);
    }
}
