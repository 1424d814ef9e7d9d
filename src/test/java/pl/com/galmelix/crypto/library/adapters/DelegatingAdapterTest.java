package pl.com.galmelix.crypto.library.adapters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.properties.EncryptionProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.digitalsignature.HiddenTables;

/** 019's envelope adapter: CMS envelopes made and opened through its FileEnvelope. */
class DelegatingAdapterTest {

    /**
     * JUnit injects a fresh temporary directory into this field for each test.
     */
    @TempDir
    Path dir;

    @Test
    void encryptingWithoutRecipientFailsAndWritesNothing() throws Exception {
        Path plain = Files.write(dir.resolve("plain.txt"), "content".getBytes());
        Path envelope = dir.resolve("plain.txt.p7m");

        // With default EncryptionProperties, signUri encrypts plain.txt into the .p7m next to it.
        EncryptingResultWrapper result = new DelegatingAdapter(new EncryptionProperties())
                .signUri(plain.toUri(), envelope.toUri());

        assertEquals(EncryptingResultWrapper.RESULT_FAILURE, result.getResult());
        // A failed encryption must leave no envelope file.
        assertFalse(Files.exists(envelope));
    }

    @Test
    void decryptingAnEnvelopeStopsWhereTheRecipientHolderLoadsItsTable() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // The recipient key is 2048-bit RSA, self-signed with serial 10 and valid for one day,
        // since 86 400 000 ms is 24 h.
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Recipient");
        X509CertificateHolder cert = new JcaX509v3CertificateBuilder(name, BigInteger.TEN, new Date(),
                new Date(System.currentTimeMillis() + 86_400_000L), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()));
        CMSEnvelopedDataGenerator envelopes = new CMSEnvelopedDataGenerator();
        // The holder is converted because the JCE recipient generator takes an X509Certificate.
        envelopes.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(
                new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().getCertificate(cert)));
        // The content is encrypted with AES-128-CBC, and the DER encoding becomes the .p7m input.
        byte[] envelope = envelopes.generate(new CMSProcessableByteArray("content".getBytes()),
                new JceCMSContentEncryptorBuilder(org.bouncycastle.cms.CMSAlgorithm.AES128_CBC).build())
                .getEncoded();
        Path in = Files.write(dir.resolve("doc.p7m"), envelope);
        DelegatingAdapter adapter = new DelegatingAdapter(new EncryptionProperties());

        // verifyUri decrypts doc.p7m into doc.txt. The run is expected to stop when the recipient
        // wrapper loads, before doc.txt is written.
        HiddenTables.assertStopsAt("pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper",
                () -> adapter.verifyUri(in.toUri(), dir.resolve("doc.txt").toUri()));
    }
}
