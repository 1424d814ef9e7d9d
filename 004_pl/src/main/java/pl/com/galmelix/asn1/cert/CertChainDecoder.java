/*
 * Decodes a BER SEQUENCE into a CertChainRecord with four parts in order: a TbsRecord, an
 * AlgorithmIdentifier, a BIT_STRING, and an optional [0]-tagged SEQUENCE OF Certificate. The
 * template is built once per instance. decode runs the template, casts each element by its
 * position and passes the parts to the CertChainRecord constructor. The certificate array stays
 * null when the list is absent.
 */
package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Certificate;

public class CertChainDecoder implements ASN1Template {
    private SEQUENCE.Template template;

    public CertChainDecoder() {
        template = new SEQUENCE.Template();
        template.addElement(TbsRecord.getFallback());
        template.addElement(AlgorithmIdentifier.getTemplate());
        template.addElement(BIT_STRING.getTemplate());
        // Element 3 is optional, so a decoded sequence may hold null in this slot. The explicit
        // [0] wraps a SEQUENCE OF, not the certificates themselves.
        template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new SEQUENCE.OF_Template(Certificate.getTemplate())));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return CertChainRecord.getDefaultTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        return decode(CertChainRecord.getDefaultTag(), in);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(tag, in);
        TbsRecord issuer = (TbsRecord) seq.elementAt(0);
        AlgorithmIdentifier subject = (AlgorithmIdentifier) seq.elementAt(1);
        BIT_STRING publicKey = (BIT_STRING) seq.elementAt(2);
        // Null and an empty array mean different things. An empty [0] list gives a zero-length
        // array, while an absent list leaves null.
        Certificate certs[] = null;
        // the certificate list is the optional fourth element
        if (seq.size() == 4 && seq.elementAt(3) != null) {
            SEQUENCE encCerts = (SEQUENCE) ((EXPLICIT) seq.elementAt(3)).getContent();
            if (encCerts != null) {
                certs = new Certificate[encCerts.size()];
                for (int i = 0; i < encCerts.size(); i++) {
                    certs[i] = (Certificate) encCerts.elementAt(i);
                }
            }
        }
        return new CertChainRecord(issuer, subject, publicKey, certs);
    }
}
