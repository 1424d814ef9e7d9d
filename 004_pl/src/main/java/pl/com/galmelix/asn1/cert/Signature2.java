package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

/**
 * Decoder of {@link CertificateSet}, one certificate asked about in an OCSP request: its
 * identifier and, as {@link CertificateSet} writes them, its extensions.
 */
public class Signature2 implements ASN1Template {

    private final SEQUENCE.Template template = new SEQUENCE.Template();

    public Signature2() {
        // The identifier is required and comes first; the extensions can only follow it.
        template.addElement(ContentRecord.getDecoder());
        // Extensions are optional; when absent, elementAt(1) is null and CertificateSet receives
        // null.
        template.addOptionalElement(new SEQUENCE.OF_Template(Extension.getTemplate()));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return CertificateSet.getDefaultTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(CertificateSet.getDefaultTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(implicitTag, istream);
        // The SEQUENCE OF is passed on as decoded, so an empty extension list arrives as an empty
        // SEQUENCE, not null.
        return new CertificateSet((ContentRecord) seq.elementAt(0), (SEQUENCE) seq.elementAt(1));
    }
}
