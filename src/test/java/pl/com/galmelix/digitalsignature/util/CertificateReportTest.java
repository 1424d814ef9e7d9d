package pl.com.galmelix.digitalsignature.util;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.library.SupportedCertificateType;

class CertificateReportTest {

    // the certificate dialogs show a certificate's fields as an HTML table; its labels come from the formatter's hidden table
    @Test
    void formattingAMadeCertificateStopsAtTheFormattersHiddenStringTable() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 2048 bits is a size RSA key generation accepts and is enough for SHA256withRSA signing.
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Principal name = new X500Principal("CN=Jan Kowalski, O=Test, C=PL");
        // The certificate is self-signed (issuer and subject are the same name), has serial 7, and
        // is valid for one day: 86,400,000 ms = 24 h.
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(7), new Date(),
                        new Date(System.currentTimeMillis() + 86_400_000L), name, pair.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        // Subject and issuer are each passed twice: once from getName (RFC 2253 form) and once
        // from toString.
        CertificateInfo info = new CertificateInfo(certificate.getSubjectX500Principal().getName(),
                certificate.getSubjectX500Principal().toString(), certificate.getIssuerX500Principal().getName(),
                certificate.getIssuerX500Principal().toString(), certificate.getSerialNumber().toString(),
                SupportedCertificateType.NONQUALIFIED, certificate.getEncoded(), certificate.getNotBefore(),
                certificate.getNotAfter(), "test");
        // The stop is in the formatter's class initialisation, so the 300 and the three flags are
        // not yet used.
        assertStopsAt(CertificateDisplay.class.getName(),
                () -> CertificateDisplay.buildCertificateTable(info, 300, true, true, true));
    }
}
