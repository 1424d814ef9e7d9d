/*
 * Reads a SEQUENCE of a MessageEnvelope and an optional ContentInfo, and builds a SignedBlob from
 * it. The envelope version decides whether a present ContentInfo is kept. With skipChecks false,
 * versions 0 and 1 keep it and any other version drops it without an error.
 */
package pl.com.galmelix.certificate;

import pl.com.galmelix.cert.CertificateUtils;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

/**
 * Class is a decoder for a @see SignedBlob
 */
public class SignedBlobDecoder implements ASN1Template {

    /**
     * Element 0 is the envelope and element 1 is the optional ContentInfo, and decode reads them
     * at those indexes.
     */
    SEQUENCE.Template decoders = new SEQUENCE.Template();

    public SignedBlobDecoder() {
        decoders.addElement(MessageEnvelope.getDecoder());
        decoders.addOptionalElement(ContentInfo.getTemplate());
    }

    public boolean tagMatch(Tag tag) {
        return SignedBlob.TAG.equals(tag);
    }

    public ASN1Value decode(InputStream is)
            throws InvalidBERException, IOException {
        return decode(SignedBlob.TAG, is);
    }

    public ASN1Value decode(Tag implicitTag, InputStream is)
            throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) decoders.decode(implicitTag, is);

        MessageEnvelope version = (MessageEnvelope) seq.elementAt(0);

        SignedBlob record = new SignedBlob(version);
        // For example, version 2 with a ContentInfo present gives a SignedBlob whose
        // hasCertificate returns false.
        int i = version.getVersion().intValue();
        ContentInfo cert = (ContentInfo) seq.elementAt(1);
        if (cert != null && i == 0 &&
                !CertificateUtils.skipChecks) {
            record.setCertificate((ContentInfo) seq.elementAt(1));
        } else
        if (cert != null && version.getVersion().intValue() == 1) {
            record.setCertificate(
                    (ContentInfo) seq.elementAt(1));
        }

        return record;
    }

}
