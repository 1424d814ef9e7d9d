package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.vb;
import org.mozilla.jss.asn1.yb;

/**
 * Class is a decoder for a @see SignedBlob
 */
public class SignedBlobDecoder implements org.mozilla.jss.asn1.h {

    vb decoders = new vb();

    public SignedBlobDecoder() {
        decoders.a(MessageEnvelope.getDecoder());
        decoders.b(org.mozilla.jss.c.c.f());
    }

    public boolean a(dc tag) {
        return SignedBlob.TAG.equals(tag);
    }

    public org.mozilla.jss.asn1.j a(InputStream is)
            throws InvalidBERException, IOException {
        return a(SignedBlob.TAG, is);
    }

    public org.mozilla.jss.asn1.j a(dc implicitTag, InputStream is)
            throws InvalidBERException, IOException {
        yb seq = (yb) decoders.a(implicitTag, is);

        // Element 0 is always the envelope. Element 1 is read as the certificate only for envelope
        // version 0 with controlFlag 0, or version 1.
        MessageEnvelope version = (MessageEnvelope) seq.a(0);

        SignedBlob record = new SignedBlob(version);
        int i = version.getVersion().intValue();
        if (i == 0 &&
                CertificateChainUtil.controlFlag == 0) {
            record.setCertificate((org.mozilla.jss.c.c) seq.a(1));
        } else
        if (version.getVersion().intValue() == 1) {
            record.setCertificate(
                    (org.mozilla.jss.c.c) seq.a(1));
        }

        // For any other envelope version the certificate stays unset and hasCertificate() is
        // false.
        return record;
    }

}
