package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.O;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ax;
import pl.com.galmelix.xml.XmlBase;

public class CertificateRequestDecoder implements ASN1Template {
    private Z registry;

    public CertificateRequestDecoder() {
        registry = new Z();

        registry.a(new O());
        registry.a(new CertificateInfoDecoder());
        registry.a(new IssuerElement());
        registry.a(new org.mozilla.jss.pkix.primitive.e());
        registry.a(new O());
        registry.a(new AttributesElement());

        registry.a(new Y(new TaggedElement()));
        registry.b(new org.mozilla.jss.asn1.k());
        registry.b(new Y(ac.b_3()));

    }

    @Override
    public boolean tagMatch(Tag tag) {
        return CertificateRequest.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream)
            throws InvalidBERException, IOException {
        return decode(CertificateRequest.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream istream)
            throws InvalidBERException, IOException {
        String marker = CertHelper.getMarker();
        ac seq = (ac)
                registry.decode(implicitTag, istream);
        org.mozilla.jss.asn1.j tagged = null;
        ac trailer = null;
        if (marker != null) {
            // Elements after the seven mandatory ones are optional.
            if (seq.a() > 7) {
                ASN1Value encoding = seq.a(7);
                if (encoding != null) {
                    if (encoding.getTag().equals(org.mozilla.jss.asn1.j.d)) {
                        tagged = (org.mozilla.jss.asn1.j) encoding;
                    } else if (encoding.getTag().equals(ac.e)) {
                        trailer = (ac) encoding;
                    }
                }

                if (seq.a(8) != null) {
                    trailer = (ac) seq.a(8);
                }
            }
        } else {
            trailer = (ac) seq.a(8);
        }

        CertificateRequest request = new CertificateRequest(
                (ax) seq.a(0),
                (CertificateInfo2) seq.a(1),
                (CertHelper) seq.a(2),
                (org.mozilla.jss.pkix.primitive.d) seq.a(3),
                (ax) seq.a(4),
                (PublicKeyInfo) seq.a(5),
                (ac) seq.a(6),
                tagged,
                trailer);
        if (!XmlBase.isNotInitialized()) {
            CertHelper.setMarker("");
        }
        return request;
    }

}
