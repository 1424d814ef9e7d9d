package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.aj;
import org.mozilla.jss.asn1.am;

public class PairDecoder implements ASN1Template {

    private X decoders = new X();

    public PairDecoder() {
        decoders.a(new am());
        decoders.a(new am());
    }

    @Override
    public boolean tagMatch(Tag typeId) {
        return PairValue.ID.equals(typeId);
    }

    @Override
    public ASN1Value decode(InputStream in)
            throws IOException, InvalidBERException {
        return decode(PairValue.ID, in);
    }

    @Override
    public ASN1Value decode(Tag typeId, InputStream in)
            throws IOException, InvalidBERException {
        aa sequence =
                (aa) decoders.a(typeId, in);

        return new PairValue((aj) sequence.a(0),
                (aj) sequence.a(1));
    }
}
