package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ac;

public class IdentifiedDecoder implements ASN1Template {

    private X decoders = new X();

    public IdentifiedDecoder() {
        decoders.a(new S());
        decoders.a(new ac(org.mozilla.jss.asn1.e.d()));
    }

    @Override
    public boolean tagMatch(Tag typeId) {
        return IdentifiedValue.ID.equals(typeId);
    }

    @Override
    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        return decode(IdentifiedValue.ID, in);
    }

    @Override
    public ASN1Value decode(Tag typeId, InputStream in)
            throws InvalidBERException, IOException {

        aa sequence = (aa) decoders.a(typeId, in);

        return new IdentifiedValue((R) sequence.a(0), (Z) sequence.a(1));
    }
}
