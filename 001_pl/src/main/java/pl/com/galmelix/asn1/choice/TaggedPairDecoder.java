package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class TaggedPairDecoder implements h {

    private X sequenceDecoder = new X();

    public TaggedPairDecoder() {

        sequenceDecoder.a(ValueChoice.getDecoder());

        W taggedItemDecoder = new W(ar.d());

        sequenceDecoder.b(taggedItemDecoder);
    }

    public boolean a(af arg0) {
        return TaggedPair.getTag().equals(arg0);
    }

    public j a(InputStream arg0) throws InvalidBERException, IOException {
        return a(TaggedPair.getTag(), arg0);
    }

    public j a(af arg0, InputStream arg1) throws InvalidBERException, IOException {

        aa seq = (aa) this.sequenceDecoder.a(arg0, arg1);

        TaggedPair result;

        result = new TaggedPair((ValueChoice) seq.a(0), (aa) seq.a(1));

        return result;
    }
}
