package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.asn1.GeneralNameDecoder;

public class CertificateInfoDecoder implements ASN1Template {
    private SEQUENCE.Template registry;

    public CertificateInfoDecoder() {
        registry = new SEQUENCE.Template();

        registry.addOptionalElement(new Tag(0L), new VersionElement());
        registry.addOptionalElement(new Tag(1L), new SEQUENCE.OF_Template(new GeneralNameDecoder()));
        registry.addOptionalElement(new Tag(2L), new SignatureDecoder());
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
        SEQUENCE seq = (SEQUENCE)
                registry.decode(implicitTag, istream);

        CertificateSerial version = null;
        CertHelper.getMarker();

        if (null != seq.elementAt(0)) {
            version = (CertificateSerial) seq.elementAt(0);
        }

        SEQUENCE serial = null;

        if (null != seq.elementAt(1)) {
            serial = (SEQUENCE) seq.elementAt(1);
        }
        Signature2 issuer = null;

        if (null != seq.elementAt(2)) {
            issuer = (Signature2) seq.elementAt(2);
        }

        return new CertificateInfo2(
                version, serial, issuer);

    }
}
