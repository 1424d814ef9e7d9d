package pl.com.galmelix.localstore;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * The verification's certificate store: a CA certificate with its CRL address goes into a store,
 * which the chain and revocation checks then ask. LocalStore names its message bundle in its
 * string table, filled from an emptied literal, so the job stops when the class loads.
 */
class LocalStoreTest {

    @Test
    void addingACaCertificateStopsAtTheHiddenStringTable() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Principal name = new X500Principal("CN=Test CA, O=Test, C=PL");
        byte[] certificate = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(7), new Date(),
                new Date(System.currentTimeMillis() + 86_400_000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
        assertStopsAt(LocalStore.class.getName(),
                () -> new LocalStore().addCACert(certificate, "http://localhost/ca.crl"));
    }
}
