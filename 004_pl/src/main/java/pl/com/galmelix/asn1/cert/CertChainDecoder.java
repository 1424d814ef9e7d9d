package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.pkix.cert.Certificate;

public class CertChainDecoder implements org.mozilla.jss.asn1.h {
    private Z template;

    public CertChainDecoder() {
        template = new Z();
        template.a(TbsRecord.getFallback());
        template.a(org.mozilla.jss.pkix.primitive.d.c());
        template.a(org.mozilla.jss.asn1.j.f());
        template.b(new K(new ah(0L), new Y(Certificate.getTemplate())));
    }

    @Override
    public boolean tagMatch(ah tag) {
        return CertChainRecord.getDefaultTag().equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.i decode(InputStream in) throws InvalidBERException, IOException {
        return decode(CertChainRecord.getDefaultTag(), in);
    }

    @Override
    public org.mozilla.jss.asn1.i decode(ah tag, InputStream in) throws InvalidBERException, IOException {
        ac seq = (ac) template.decode(tag, in);
        TbsRecord issuer = (TbsRecord) seq.a(0);
        org.mozilla.jss.pkix.primitive.d subject = (org.mozilla.jss.pkix.primitive.d) seq.a(1);
        org.mozilla.jss.asn1.j publicKey = (org.mozilla.jss.asn1.j) seq.a(2);
        Certificate certs[] = null;
        // the certificate list is the optional fourth element
        if (seq.a() == 4 && seq.a(3) != null) {
            ac encCerts = (ac) ((J) seq.a(3)).a();
            if (encCerts != null) {
                certs = new Certificate[encCerts.a()];
                for (int i = 0; i < encCerts.a(); i++) {
                    certs[i] = (Certificate) encCerts.a(i);
                }
            }
        }
        return new CertChainRecord(issuer, subject, publicKey, certs);
    }
}
