package pl.com.galmelix.pkcs10;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.crypto.SignatureAlgorithm;
import org.mozilla.jss.pkcs10.CertificationRequest;
import org.mozilla.jss.pkcs10.CertificationRequestInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

/**
 * PKCS#10 certification requests for a key held on a token: the token signs the DER of the request
 * info (SHA-1 DigestInfo under RSA PKCS#1), and the request is put together from that signature.
 */
public class SignatureHelper {

    public static CertificationRequestInfo createRequestInfo(SubjectPublicKeyInfo publicKeyInfo, Name subject) {
        return new CertificationRequestInfo(new INTEGER(0), subject, publicKeyInfo, new SET());
    }

    public static CertificationRequest createSignedRequest(CertificationRequestInfo info, byte[] signature)
            throws NoSuchAlgorithmException, IOException, InvalidBERException {
        SEQUENCE request = new SEQUENCE();
        request.addElement(info);
        request.addElement(new AlgorithmIdentifier(SignatureAlgorithm.RSASignatureWithSHA1Digest.toOID(), new NULL()));
        request.addElement(new BIT_STRING(signature, 0));
        return (CertificationRequest) ASN1Util.decode(CertificationRequest.getTemplate(), ASN1Util.encode(request));
    }
}
