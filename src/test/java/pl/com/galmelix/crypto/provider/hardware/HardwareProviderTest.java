package pl.com.galmelix.crypto.provider.hardware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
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
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import pl.com.galmelix.crypto.library.adapters.HardwareAdapter;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenProvider;
import pl.com.galmelix.digitalsignature.HiddenTables;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.ui.HiddenTable;

/**
 * The PKCS#11 module provider on a SoftHSM token made here (SOFTHSM2_CONF, set for the tests in
 * the pom), holding one certificate.
 */
class HardwareProviderTest {

    /**
     * If the library is absent from this fixed path, the setup below skips every test in the
     * class.
     */
    private static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";

    @BeforeAll
    static void tokenWithCertificate() throws Exception {
        String conf = System.getenv("SOFTHSM2_CONF");
        assumeTrue(conf != null && new File(LIBRARY).isFile(), "SoftHSM and its settings are needed");
        // The settings file is rewritten below, so its folder must exist; tokens go in a fresh
        // folder beside it.
        Files.createDirectories(Path.of(conf).getParent());
        Path tokens = Files.createTempDirectory(Path.of(conf).getParent(), "tokens");
        // Each run points SoftHSM at a new token folder, so tokens from earlier runs are never
        // seen.
        Files.writeString(Path.of(conf), "directories.tokendir = " + tokens + "\nobjectstore.backend = file\n");
        // softhsm2-util must be on the PATH; it puts a token labelled core2, user PIN 1234, in the
        // first free slot.
        Process init = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "core2",
                "--pin", "1234", "--so-pin", "4321").inheritIO().start();
        assertEquals(0, init.waitFor());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Signer");
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), name,
                pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));

        PKCS11 module = PKCS11Connector.connectToPKCS11Module(LIBRARY);
        module.C_Initialize(null);
        // Only slots with a token present are listed; labels are blank-padded, so they are trimmed
        // before the comparison.
        for (long slot : module.C_GetSlotList(true)) {
            if (!new String(module.C_GetTokenInfo(slot).label).trim().equals("core2")) {
                continue;
            }
            long session = module.C_OpenSession(slot,
                    PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION, null, null);
            // Creating an object needs a read-write session logged in as user, with the PIN set at
            // init.
            module.C_Login(session, PKCS11Constants.CKU_USER, "1234".toCharArray());
            // CKA_TOKEN true keeps the certificate after this session closes, so the tests find it
            // through their own sessions.
            module.C_CreateObject(session, new CK_ATTRIBUTE[] {
                    attribute(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE),
                    attribute(PKCS11Constants.CKA_CERTIFICATE_TYPE, PKCS11Constants.CKC_X_509),
                    attribute(PKCS11Constants.CKA_TOKEN, true),
                    attribute(PKCS11Constants.CKA_ID, new byte[] { 1 }),
                    attribute(PKCS11Constants.CKA_SUBJECT, cert.getSubjectX500Principal().getEncoded()),
                    attribute(PKCS11Constants.CKA_VALUE, cert.getEncoded()) });
            module.C_Logout(session);
            module.C_CloseSession(session);
        }
        // The module is finalised so the code under test can initialise it again itself.
        module.C_Finalize(null);
    }

    private static CK_ATTRIBUTE attribute(long type, Object value) {
        CK_ATTRIBUTE attribute = new CK_ATTRIBUTE();
        attribute.type = type;
        attribute.pValue = value;
        return attribute;
    }

    @Test
    void opensTheModuleAndReadsTheTokensCertificateUntilKeyCertInfosTable() throws Exception {
        HardwareProvider provider = new HardwareProvider(LIBRARY);
        assertTrue(provider.isHardware());
        assertTrue(provider.isCardInReader());
        // the certificate object is found and read; its KeyCertInfo hides its string table
        HiddenTables.assertStopsAt("pl.com.galmelix.crypto.provider.KeyCertInfo", provider::open);
    }

    @Test
    void olderInterfacesTokenProviderScansTheSlotsUntilKeyCertInfosTable() throws Exception {
        // 017's Pkcs11Provider as 028 builds it, made by class name as ProviderManager.getInstance(config) makes it
        Pkcs11TokenProvider provider = new Pkcs11TokenProvider();
        provider.setModulePath(LIBRARY);
        // The module is closed even when the assertion fails, so later tests can open it again.
        try {
            HiddenTables.assertStopsAt("pl.com.galmelix.crypto.provider.KeyCertInfo", provider::scanSlots);
        } finally {
            provider.closeModule();
        }
    }

    @Test
    void tokenAdministrationStopsAtTheAdaptersOwnTable() {
        // 008's adapter on this module, listing its tokens as a caller would
        HiddenTable.assertStopsAt(HardwareAdapter.class.getName(),
                () -> new HardwareAdapter(new LocalStore(), new File(LIBRARY)).listTokens());
    }

    @Test
    void keyGeneratorStopsAtItsOwnTable() {
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.provider.hardware.HardwareKeyGenerator",
                () -> HardwareKeyGenerator.main(new String[0]));
    }
}
