package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;

import pl.com.galmelix.asn1.GeneralNameDecoder;

public class CertificateInfoDecoder implements ASN1Template {
    private Z registry;

    public CertificateInfoDecoder() {
        registry = new Z();

        registry.b(new Tag(0L), new VersionElement());
        registry.b(new Tag(1L), new Y(new GeneralNameDecoder()));
        registry.b(new Tag(2L), new SignatureDecoder());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return CertificateInfo2.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream)
            throws IOException, InvalidBERException {
        return decode(CertificateInfo2.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream istream)
            throws IOException, InvalidBERException {
        ac seq = (ac)
                registry.decode(implicitTag, istream);

        CertificateSerial version = null;
        CertHelper.getMarker();

        if (null != seq.a(0)) {
            version = (CertificateSerial) seq.a(0);
        }

        ac serial = null;

        if (null != seq.a(1)) {
            serial = (ac) seq.a(1);
        }
        Signature2 issuer = null;

        if (null != seq.a(2)) {
            issuer = (Signature2) seq.a(2);
        }

        return new CertificateInfo2(
                version, serial, issuer);

    }
}
