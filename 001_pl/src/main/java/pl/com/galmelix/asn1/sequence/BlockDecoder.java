package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;

import pl.com.galmelix.asn1.ChoiceTemplate;

public class BlockDecoder implements org.mozilla.jss.asn1.h {

    private X registry = new X();

    public BlockDecoder() {

        registry.b(new af(0L), new HeaderDecoder());
        registry.b(new af(1L), new W(new ChoiceTemplate()));
        registry.b(new af(2L), new EnvelopeDataDecoder());
    }

    @Override
    public boolean a(af tag) {
        return ContextBlock.tag.equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream in) throws IOException, InvalidBERException {
        return a(ContextBlock.tag, in);
    }

    @Override
    public org.mozilla.jss.asn1.j a(af tag, InputStream in) throws IOException, InvalidBERException {
        boolean flag = EnvelopeValue.getTags() != null;
        HeaderBlock header = null;
        aa payload = null;
        EnvelopeData trailer = null;
        aa seq = (aa) registry.a(tag, in);

        if (!flag || seq.a(0) != null) {
            header = (HeaderBlock) seq.a(0);
        }

        if (!flag || seq.a(1) != null) {
            payload = (aa) seq.a(1);
        }

        if (!flag || seq.a(2) != null) {
            trailer = (EnvelopeData) seq.a(2);
        }

        ContextBlock block = new ContextBlock(header, payload, trailer);
        return block;
    }

}
