package pl.com.galmelix.asn1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;

/**
 * The ASN.1 helper that the parts name Asn1Decoder, Asn1Codec, CertificatePathBuilder,
 * CertificateExtension, CertificateClassifier and CertificateUtils: which certificate is a
 * person's, its qualified use, the signing time of a signer, the DigestInfo a key signs.
 */
class ASN1UtilsTest {

    /**
     * One RSA key pair serves every certificate and signature in the class; 2048-bit generation is
     * slow, so it happens once.
     */
    private static final KeyPair KEYS = keys();

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // A static initialiser cannot throw a checked exception, so failure is rethrown
            // unchecked and stops the class from loading.
            throw new IllegalStateException(e);
        }
    }

    private static X509CertificateHolder holder(String subject, QCStatement qcType) throws Exception {
        X500Name name = new X500Name(subject);
        // Self-signed: subject and issuer are the same name, serial 1, valid from now for one day
        // (86,400,000 ms).
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 86_400_000L), name, KEYS.getPublic());
        // A null statement leaves the extension out, giving a certificate with no qualified use.
        if (qcType != null) {
            // The extension value is a SEQUENCE of statements holding only this one, marked
            // non-critical.
            builder.addExtension(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.1.3"), false, new DERSequence(qcType));
        }
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(KEYS.getPrivate()));
    }

    private static Certificate certificate(String subject, QCStatement qcType) throws Exception {
        // Built with BouncyCastle, then read back as a JSS Certificate, the type ASN1Utils works
        // on.
        return (Certificate) ASN1Util.decode(Certificate.getTemplate(), holder(subject, qcType).getEncoded());
    }

    @Test
    void aPersonIsNamedByAPeselSerialNumber() throws Exception {
        // Both serial-number prefixes, "PNOPL-" and "PESEL:", mark a person; a "VATPL-" serial or
        // no serial number at all does not.
        assertTrue(ASN1Utils.isPersonalCertificate(certificate("CN=Jan Kowalski, SERIALNUMBER=PNOPL-80010112345, C=PL", null)));
        assertTrue(ASN1Utils.isPersonalCertificate(certificate("CN=Jan Kowalski, SERIALNUMBER=PESEL:80010112345, C=PL", null)));
        assertFalse(ASN1Utils.isPersonalCertificate(certificate("CN=Firma, SERIALNUMBER=VATPL-5260001246, C=PL", null)));
        assertFalse(ASN1Utils.isPersonalCertificate(certificate("CN=Firma, C=PL", null)));
    }

    @Test
    void theQualifiedUseIsTheFirstQcType() throws Exception {
        QCStatement seal = new QCStatement(new ASN1ObjectIdentifier("0.4.0.1862.1.6"),
                new DERSequence(new ASN1ObjectIdentifier("0.4.0.1862.1.6.2")));
        // The result is the type OID inside the statement, not the statement's own identifier;
        // with no extension it is null.
        assertEquals("0.4.0.1862.1.6.2", ASN1Utils.getCertUsageValue(certificate("CN=Pieczec, C=PL", seal)));
        assertNull(ASN1Utils.getCertUsageValue(certificate("CN=Jan, C=PL", null)));
    }

    @Test
    void theSigningTimeComesFromTheSignedAttributes() throws Exception {
        X509CertificateHolder signer = holder("CN=Jan Kowalski, C=PL", null);
        ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withRSA").build(KEYS.getPrivate());
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().build()).build(contentSigner, signer));
        // Cut to whole seconds because the signing time carries none; 12,345 ms becomes 12,000, so
        // a signing in that same second still counts as not earlier.
        long before = System.currentTimeMillis() / 1000 * 1000;
        // false keeps the content detached; only the signer info is read below.
        CMSSignedData cms = generator.generate(new CMSProcessableByteArray("dane".getBytes()), false);

        ContentInfo info = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), cms.getEncoded());
        // BouncyCastle's signer info builder adds a signing-time signed attribute by default,
        // which is what getDate reads.
        SignerInfo signerInfo = (SignerInfo) ((SignedData) info.getInterpretedContent()).getSignerInfos().elementAt(0);

        Date signingTime = ASN1Utils.getDate(signerInfo);
        assertTrue(signingTime.getTime() >= before && signingTime.getTime() <= System.currentTimeMillis());
    }

    @Test
    void aDigestIsWrappedWithItsAlgorithm() throws Exception {
        byte[] digest = new byte[32];
        digest[0] = 7;
        // The expected DigestInfo carries explicit NULL parameters, so encodeDigestInfo must write
        // them too for the bytes to match.
        byte[] expected = new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256,
                org.bouncycastle.asn1.DERNull.INSTANCE), digest).getEncoded();
        assertArrayEquals(expected, ASN1Utils.encodeDigestInfo(digest, SupportedDigestAlgorithm.SHA256));
    }
}
