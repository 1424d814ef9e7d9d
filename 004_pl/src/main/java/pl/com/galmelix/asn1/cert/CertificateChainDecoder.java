package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.pkix.cert.Certificate$Template;

public class CertificateChainDecoder implements ASN1Template {

    private Z templateDecoder;

    public CertificateChainDecoder() {
        templateDecoder = new Z();

        templateDecoder.a(org.mozilla.jss.pkix.primitive.d.c());
        templateDecoder.a(org.mozilla.jss.asn1.j.f());
        templateDecoder.b(new K(new Tag(0L), new Y(new Certificate$Template())));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return CertificateChain.tagValue().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream data) throws InvalidBERException, IOException {
        return decode(CertificateChain.tagValue(), data);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream data) throws InvalidBERException, IOException {
        String[] vArr = EnvelopeDecoder.getStrings();

        ac seq = (ac) templateDecoder.decode(tag, data);

        ac certificates = null;
        if ((vArr == null) || (seq.a(2) != null)) {
            if (vArr == null) {
                certificates = (ac) seq.a(2);
            } else {
                certificates = (ac) ((J) seq.a(2)).a();
            }
        }

        return new CertificateChain((org.mozilla.jss.pkix.primitive.d) seq.a(0), (org.mozilla.jss.asn1.j) seq.a(1),
                certificates);
    }

}
