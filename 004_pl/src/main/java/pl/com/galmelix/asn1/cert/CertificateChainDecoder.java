/*
 * Decodes a CertificateChain from a SEQUENCE of an AlgorithmIdentifier, a BIT STRING and an
 * optional [0]-tagged explicit SEQUENCE OF Certificate. tagMatch and the one-argument decode both
 * use CertificateChain.tagValue(), the universal SEQUENCE tag. The tag-taking decode runs the
 * template, unwraps the optional list and hands the three parts to the CertificateChain
 * constructor.
 */
package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.BIT_STRING;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.cert.Certificate;

public class CertificateChainDecoder implements ASN1Template {

    private SEQUENCE.Template templateDecoder;

    public CertificateChainDecoder() {
        templateDecoder = new SEQUENCE.Template();

        templateDecoder.addElement(AlgorithmIdentifier.getTemplate());
        templateDecoder.addElement(BIT_STRING.getTemplate());
        // Because this element is optional, a missing [0] list decodes as null at index 2 and the
        // decode does not fail.
        templateDecoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new SEQUENCE.OF_Template(new Certificate.Template())));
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

        SEQUENCE seq = (SEQUENCE) templateDecoder.decode(tag, data);

        SEQUENCE certificates = null;
        // With a non-null vArr, a present list is taken out of its EXPLICIT wrapper, while an
        // absent one leaves certificates null, which countCertificates then reports as zero.
        if ((vArr == null) || (seq.elementAt(2) != null)) {
            if (vArr == null) {
                certificates = (SEQUENCE) seq.elementAt(2);
            } else {
                certificates = (SEQUENCE) ((EXPLICIT) seq.elementAt(2)).getContent();
            }
        }

        return new CertificateChain((AlgorithmIdentifier) seq.elementAt(0), (BIT_STRING) seq.elementAt(1),
                certificates);
    }

}
