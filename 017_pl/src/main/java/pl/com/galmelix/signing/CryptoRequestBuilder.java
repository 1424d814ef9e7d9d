package pl.com.galmelix.signing;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.asn1.oc;
import org.mozilla.jss.asn1.vb;
import org.mozilla.jss.asn1.yc;
import org.mozilla.jss.c.w;
import org.mozilla.jss.d.c.l;

import pl.com.galmelix.cert.ESSCertId;
import pl.com.galmelix.cert.Envelope;
import pl.com.galmelix.cert.RevocationList;
import pl.com.galmelix.cert.SignedPair;
import pl.com.galmelix.asn.types.ChoiceWrapper;
import pl.com.galmelix.asn.types.Composite;
import pl.com.galmelix.asn.types.Pair;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;

public class CryptoRequestBuilder {

    public static ESSCertId buildCertificateId(org.mozilla.jss.d.a.a certificate) {
        ESSCertId certificateId = null;
        try {
            Envelope envelope = new Envelope(4, certificate.d().d());
            dc finalEnvelope = new dc();
            finalEnvelope.a(envelope);
            SignedPair signedPair = new SignedPair(finalEnvelope, certificate.d().b());
            byte[] certificateBytes = i.a(certificate);
            PublicProvider cryptoProvider = new PublicProvider();
            vb hash = new vb(cryptoProvider.hashMessage(certificateBytes, SupportedDigestAlgorithm.SHA1));
            certificateId = new ESSCertId(hash, signedPair);
        } catch (ProviderException e) {

        }
        return certificateId;
    }

    public static Pair buildOcspCertId(RevocationList signingCaRevocationList) {
        Pair certificateId = null;
        try {
            PublicProvider cryptoProvider = new PublicProvider();
            vb hash = new vb(cryptoProvider.hashMessage(signingCaRevocationList.getEncoded(), SupportedDigestAlgorithm.SHA1));
            l issuerName = new l().q(signingCaRevocationList.getIssuerDN().getName());
            oc generalizedTime = new oc(signingCaRevocationList.getThisUpdate());
            yc issuer = new yc(signingCaRevocationList.getIssuerName());
            // built but not attached to the result
            new Composite(issuerName, generalizedTime, issuer);
            certificateId = new Pair(new ChoiceWrapper(hash), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return certificateId;
    }

    public static String computeSignatureDigestB64(w signature) {
        try {
            byte[] encryptedDigest = signature.k();
            PublicProvider cryptoProvider = new PublicProvider();
            return cryptoProvider.binToB64(cryptoProvider.hashMessage(encryptedDigest, SupportedDigestAlgorithm.SHA1));
        } catch (Exception ex) {
            return null;
        }
    }
}
