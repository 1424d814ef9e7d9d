package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.N;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ar;

import pl.com.galmelix.asn1.TaggedChoice2;

public class HeaderDecoder implements org.mozilla.jss.asn1.h {

    private X registry = new X();

    public HeaderDecoder() {
        registry.a(new W(TaggedChoice2.getTemplate()));
        registry.a(new N());
        registry.b(new org.mozilla.jss.asn1.l());

    }

    @Override
    public boolean a(af tag) {
        return HeaderBlock.tag.equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream in) throws IOException, InvalidBERException {
        return a(HeaderBlock.tag, in);
    }

    @Override
    public org.mozilla.jss.asn1.j a(af tag, InputStream in) throws IOException, InvalidBERException {
        aa seq = (aa) registry.a(tag, in);



        org.mozilla.jss.asn1.k issuer = null;
        boolean flag = EnvelopeValue.getTags() != null;

        if (!flag || seq.a(2) != null) {
            issuer = (org.mozilla.jss.asn1.k) seq.a(2);
        }

        HeaderBlock header = new HeaderBlock((aa) seq.a(0), (ar) seq.a(1), issuer);
        return header;

    }

}
