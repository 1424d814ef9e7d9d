/*
 * Decodes a SEQUENCE of a MessageEnvelope followed by an optional PKCS#7 ContentInfo into a
 * SignedContent. The envelope's version number decides whether a present ContentInfo becomes the
 * signer. With skipChecks clear, versions 0 and 1 attach it and any other version leaves the
 * signer unset.
 */
package pl.com.galmelix.asn1;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.certificate.MessageEnvelope;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkcs7.ContentInfo;

public class SignedContentDecoder implements ASN1Template {
    /**
     * Position 0 is the envelope and position 1 is the optional ContentInfo, which decode reads by
     * those indexes.
     */
    SEQUENCE.Template template;

    public boolean tagMatch(Tag tag) {
        return SignedContent.tag.equals(tag);
    }

    public ASN1Value decode(InputStream istream)
            throws InvalidBERException, IOException {
        return decode(SignedContent.tag, istream);
    }

    public ASN1Value decode(Tag tag,
                                    InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE sequence = (SEQUENCE) this.template
                .decode(tag, istream);

        // Position 0 is required and is decoded by MessageEnvelope's own decoder.
        MessageEnvelope version = (MessageEnvelope) sequence.elementAt(0);
        SignedContent sc = new SignedContent(version);
        boolean skip = CertificateUtils.skipChecks;

        if (!skip && version.getVersion().intValue() == 0) {
            ContentInfo signer = (ContentInfo) sequence.elementAt(1);
            // An absent optional ContentInfo is stored as null, and setSigner throws on null, so
            // the check is needed.
            if (signer != null) {
                sc.setSigner(signer);
            }
        } else if (version.getVersion().intValue() == 1) {
            ContentInfo signer = (ContentInfo) sequence.elementAt(1);
            if (signer != null) {
                sc.setSigner(signer);
            }
        }

        return sc;
    }

    public SignedContentDecoder() {
        this.template = new SEQUENCE.Template();

        // The template supplied by MessageEnvelope.getDecoder decodes position 0.
        this.template.addElement(MessageEnvelope.getDecoder());
        this.template.addOptionalElement(ContentInfo.getTemplate());
    }
}
