package pl.com.galmelix.signing;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.primitive.Name;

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

    public static ESSCertId buildCertificateId(Certificate certificate) {
        ESSCertId certificateId = null;
        try {
            Envelope envelope = new Envelope(4, certificate.getInfo().getIssuer());
            SEQUENCE finalEnvelope = new SEQUENCE();
            finalEnvelope.addElement(envelope);
            SignedPair signedPair = new SignedPair(finalEnvelope, certificate.getInfo().getSerialNumber());
            byte[] certificateBytes = ASN1Util.encode(certificate);
            PublicProvider cryptoProvider = new PublicProvider();
            OCTET_STRING hash = new OCTET_STRING(cryptoProvider.hashMessage(certificateBytes, SupportedDigestAlgorithm.SHA1));
            certificateId = new ESSCertId(hash, signedPair);
        } catch (ProviderException e) {

        }
        return certificateId;
    }

    public static Pair buildOcspCertId(RevocationList signingCaRevocationList) {
        Pair certificateId = null;
        try {
            PublicProvider cryptoProvider = new PublicProvider();
            OCTET_STRING hash = new OCTET_STRING(cryptoProvider.hashMessage(signingCaRevocationList.getEncoded(), SupportedDigestAlgorithm.SHA1));
            Name issuerName = new Name().q(signingCaRevocationList.getIssuerDN().getName());
            UTCTime generalizedTime = new UTCTime(signingCaRevocationList.getThisUpdate());
            INTEGER issuer = new INTEGER(signingCaRevocationList.getIssuerName());
            // built but not attached to the result
            new Composite(issuerName, generalizedTime, issuer);
            certificateId = new Pair(new ChoiceWrapper(hash), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return certificateId;
    }

    public static String computeSignatureDigestB64(SignerInfo signature) {
        try {
            byte[] encryptedDigest = signature.getEncryptedDigest();
            PublicProvider cryptoProvider = new PublicProvider();
            return cryptoProvider.binToB64(cryptoProvider.hashMessage(encryptedDigest, SupportedDigestAlgorithm.SHA1));
        } catch (Exception ex) {
            return null;
        }
    }
}
