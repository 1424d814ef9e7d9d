package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;
import org.mozilla.jss.asn1.x;

public class ElementDecoder implements h {
    private r registry;

    public ElementDecoder() {
        registry = new r();
        registry.a(x.a_5());
        registry.a(ay.d());
    }

    @Override
    public boolean a(ai type) {
        return registry.a(type);
    }

    @Override
    public j a(ai type, InputStream istream) throws InvalidBERException,
            IOException {
        return a(istream);
    }

    @Override
    public j a(InputStream rawIn) throws IOException, InvalidBERException {
        //The decoded choice is either an x value or a [0] INTEGER tag.
        q choiceSequence = (q)registry.a(rawIn);
        ai tag = choiceSequence.a_3();
        if (tag.equals(x.d)) {
            return new TaggedElement(x.d, choiceSequence.a_4());
        }
        else if (tag.equals(ai.a(0L))) {
            return new TaggedElement(ay.b, choiceSequence.a_4());
        }
        return null;
    }

}
