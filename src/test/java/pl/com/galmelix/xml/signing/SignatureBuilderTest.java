package pl.com.galmelix.xml.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.elements.CertificateId;
import pl.com.galmelix.xml.elements.HeaderDef;
import pl.com.galmelix.xml.xades.Cert;

/** The XAdES-C values and references 017's XadesSigner.addValidationData builds for a certificate path. */
class SignatureBuilderTest {

    @Test
    void pathCertificatesAreEncapsulatedAndReferencedByDigestIssuerAndSerial() throws Exception {
        // The CA is self-signed (subject equals issuer) with serial 7.
        byte[] ca = certificate("O=Test,CN=Test CA", "O=Test,CN=Test CA", 7);
        // The signer is issued by the CA's name, with serial 42.
        byte[] signer = certificate("CN=Signer", "O=Test,CN=Test CA", 42);
        // The path runs from the signer to the CA. Both built lists keep this order, so index 0 is
        // the signer and index 1 the CA.
        List<Certificate> path = Arrays.asList(decode(signer), decode(ca));

        CertificateId values = SignatureBuilder.buildCertificateList(path);
        assertEquals(Base64.getEncoder().encodeToString(signer), values.getCertificates().get(0).getBase64());
        assertEquals(Base64.getEncoder().encodeToString(ca), values.getCertificates().get(1).getBase64());

        HeaderDef refs = SignatureBuilder.buildCertificateChain(path, SupportedDigestAlgorithm.SHA256);
        Cert signerRef = refs.getCertificates().get(0);
        // The digest is SHA-256 over the certificate's full DER bytes, base64 encoded.
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(signer)),
                signerRef.getDigestValue().getText());
        assertEquals("http://www.w3.org/2001/04/xmlenc#sha256", signerRef.getDigestMethod().getValue());
        // The issuer is written "O=Test,CN=Test CA" but read back as "CN=Test CA,O=Test", so the
        // comparison depends on that reversed RDN order.
        assertEquals("CN=Test CA,O=Test", signerRef.getIssuerSerial().getIssuerName());
        assertEquals("42", signerRef.getIssuerSerial().getSerialNumber().getText());
        assertEquals("7", refs.getCertificates().get(1).getIssuerSerial().getSerialNumber().getText());
    }

    private static Certificate decode(byte[] der) throws Exception {
        return (Certificate) ASN1Util.decode(Certificate.getTemplate(), der);
    }

    /**
     * Each certificate is signed with its own fresh key, not the issuer's, so only names and
     * serials tie the path together. Validity runs for one day (86,400,000 ms).
     */
    private static byte[] certificate(String subject, String issuer, long serial) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        return new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(serial), new Date(),
                new Date(System.currentTimeMillis() + 86_400_000L), new X500Name(subject), keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
    }
}
