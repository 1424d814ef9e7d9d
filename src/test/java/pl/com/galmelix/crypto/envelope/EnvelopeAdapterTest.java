package pl.com.galmelix.crypto.envelope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.properties.EncryptionProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.ui.HiddenTable;

/** 028's CMS envelope adapter, set up as the task-list engine's encrypting and decrypting tasks set it up. */
class EnvelopeAdapterTest {

    /**
     * Each call gives a fresh adapter with default EncryptionProperties and a new result wrapper,
     * so no state passes between the two tests.
     */
    private static EnvelopeAdapter adapter() {
        EnvelopeAdapter adapter = new EnvelopeAdapter();
        adapter.setProperties(new EncryptionProperties());
        adapter.setResultWrapper(new EncryptingResultWrapper());
        return adapter;
    }

    @Test
    void encryptingForNoRecipientFailsInTheResult(@TempDir Path dir) throws Exception {
        Path data = Files.write(dir.resolve("data.txt"), "secret".getBytes());
        // Here signFiles encrypts: data.txt is the input and data.p7m is the envelope it would
        // write.
        EncryptingResultWrapper result = adapter().signFiles(data.toUri(), dir.resolve("data.p7m").toUri());
        assertEquals(EncryptingResultWrapper.RESULT_FAILURE, result.getResult());
        // A failed encryption must leave no envelope file behind.
        assertFalse(Files.exists(dir.resolve("data.p7m")));
    }

    // a CMS envelope made here is decoded; noting its recipient stops where the recipient wrapper
    // loads its hidden string table
    @Test
    void decryptingDecodesTheEnvelopeUntilTheRecipientWrappersTable(@TempDir Path dir) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // The key only wraps the content key of a throwaway envelope, so 1024 bits keeps key
        // generation quick.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Recipient");
        // The certificate is self-signed, with issuer and subject both CN=Recipient and serial 7.
        // It is valid for one day, since 86400000 ms is 24 h.
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.valueOf(7), new Date(), new Date(System.currentTimeMillis() + 86400000L), name,
                pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        CMSEnvelopedDataGenerator envelope = new CMSEnvelopedDataGenerator();
        // The key-transport recipient info names the recipient by issuer and serial number, and
        // the adapter wraps that pair while it decodes.
        envelope.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert));
        Path in = Files.write(dir.resolve("data.p7m"), envelope.generate(new CMSProcessableByteArray("secret".getBytes()),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded());

        // Here verifyFiles decrypts: the envelope is the input and data.txt the output, which the
        // run is not expected to reach.
        HiddenTable.assertStopsAt(IssuerAndSerialNumberWrapper.class.getName(),
                () -> adapter().verifyFiles(in.toUri(), dir.resolve("data.txt").toUri()));
    }
}
