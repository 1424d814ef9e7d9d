package pl.com.galmelix.crypto.provider;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;

/**
 * Finding keys: each provider reads the certificates it holds into KeyCertInfo, with the
 * caller's qualifying checker. KeyCertInfo fills its string table from an emptied literal, so the
 * job stops when the class loads.
 */
class KeyCertInfoTest {

    @Test
    void readingACertificateStopsAtTheHiddenStringTable() throws Exception {
        // A real self-signed certificate is built, so the only expected failure is the stop in
        // KeyCertInfo.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Principal name = new X500Principal("CN=Jan Kowalski, O=Test, C=PL");
        // Validity runs from now for one day, 86,400,000 ms; the serial 7 and the subject serving
        // as its own issuer are arbitrary.
        byte[] certificate = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(7), new Date(),
                new Date(System.currentTimeMillis() + 86_400_000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
        // Both answers are false, but the checker is never consulted, since KeyCertInfo loads
        // before its constructor runs.
        IQualifyingCertificate checker = new IQualifyingCertificate() {
            public boolean isQualifyingCertificicate(KeyCertInfo keyCertInfo) {
                return false;
            }

            public boolean isPolishPersonalCertificicate(KeyCertInfo keyCertInfo) {
                return false;
            }
        };
        assertStopsAt(KeyCertInfo.class.getName(), () -> new KeyCertInfo(certificate, checker));
    }
}
