package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ap;
import org.mozilla.jss.asn1.ay;

public class CertPairDecoder implements ASN1Template {

    private Z templateDecoder;

    public CertPairDecoder() {
        templateDecoder = new Z();
        templateDecoder.a(new ap());
        templateDecoder.b(new K(new Tag(0L), new P()));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return TaggedOptional.getSequenceTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream data) throws InvalidBERException, IOException {
        return decode(TaggedOptional.getSequenceTag(), data);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream data) throws InvalidBERException, IOException {
        String[] vArr = EnvelopeDecoder.getStrings();

        ac seq = (ac) templateDecoder.decode(tag, data);
        TaggedOptional result;
        if (vArr == null) {
            result = new TaggedOptional((am) seq.a(0));
        } else {
            result = new TaggedOptional((am) seq.a(0));
        }

        if ((vArr == null) || (seq.a(1) != null)) {
            J explicit;
            if (vArr == null) {
                explicit = (J) seq.a(1);
            } else {
                explicit = (J) seq.a(1);
            }
            ay value;
            if (vArr == null) {
                value = (ay) explicit.a();
            } else {
                value = (ay) explicit.a();
            }
            result.setOptionalValue(value);
        }
        return result;
    }
}
