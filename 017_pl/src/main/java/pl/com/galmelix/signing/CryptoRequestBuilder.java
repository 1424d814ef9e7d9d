/*
 * Builds ASN.1 identifiers from JSS objects, and each one uses a SHA-1 hash from a newly created
 * PublicProvider. buildCertificateId pairs a certificate hash with its issuer and serial number.
 * buildOcspCertId wraps a revocation list's hash in a PairedSequence. computeSignatureDigestB64
 * returns Base64 text of a hash over a signer's encrypted digest. The methods are static and share
 * no state, so call order does not matter, and each returns null when an exception it catches
 * occurs.
 */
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
import pl.com.galmelix.cert.GeneralName;
import pl.com.galmelix.cert.RevocationList;
import pl.com.galmelix.cert.SignedPair;
import pl.com.galmelix.asn1.types.ChoiceValue;
import pl.com.galmelix.asn1.types.EnvelopeSequence;
import pl.com.galmelix.asn1.types.PairedSequence;
import pl.com.galmelix.encoding.NameStrings;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;

public class CryptoRequestBuilder {

    /**
     * The hash is SHA-1 over the full DER encoding of the certificate. If hashing throws
     * ProviderException, the empty catch leaves certificateId unset and null is returned.
     */
    public static ESSCertId buildCertificateId(Certificate certificate) {
        ESSCertId certificateId = null;
        try {
            // The issuer Name is wrapped with choice tag 4 and put alone in a SEQUENCE, giving a
            // one-entry issuer list that SignedPair pairs with the serial number.
            GeneralName envelope = new GeneralName(4, certificate.getInfo().getIssuer());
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

    /**
     * Only the SHA-1 of the encoded revocation list reaches the result, as a ChoiceValue whose
     * partner element is null. Any exception is printed and yields null.
     */
    public static PairedSequence buildOcspCertId(RevocationList signingCaRevocationList) {
        PairedSequence certificateId = null;
        try {
            PublicProvider cryptoProvider = new PublicProvider();
            OCTET_STRING hash = new OCTET_STRING(cryptoProvider.hashMessage(signingCaRevocationList.getEncoded(), SupportedDigestAlgorithm.SHA1));
            Name issuerName = NameStrings.parse(signingCaRevocationList.getIssuerDN().getName());
            UTCTime generalizedTime = new UTCTime(signingCaRevocationList.getThisUpdate());
            INTEGER issuer = new INTEGER(signingCaRevocationList.getIssuerName());
            // built but not attached to the result
            new EnvelopeSequence(issuerName, generalizedTime, issuer);
            certificateId = new PairedSequence(new ChoiceValue(hash), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return certificateId;
    }

    /**
     * Hashes the encrypted digest bytes with SHA-1 and Base64-encodes the result; any exception
     * returns null instead of propagating.
     */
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
