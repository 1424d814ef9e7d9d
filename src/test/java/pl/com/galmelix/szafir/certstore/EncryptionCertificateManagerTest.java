package pl.com.galmelix.szafir.certstore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.digitalsignature.HiddenTables;
import pl.com.galmelix.szafir.TestFolders;

class EncryptionCertificateManagerTest {

    @BeforeAll
    static void folders() throws Exception {
        TestFolders.useTemporaryUserHome();
    }

    // the recipients' store of a new installation is empty; adding a recipient's certificate keys
    // it by the certificate's hash, which the public provider computes: it stops at that
    // provider's hidden table
    @Test
    void addingARecipientStopsAtThePublicProvidersTable() {
        EncryptionCertificateManager manager = EncryptionCertificateManager.getInstance();
        // The home is fresh, so the store starts empty; a store left over from an earlier run
        // would fail this check.
        assertTrue(manager.getCertificateInfoList().isEmpty());

        // The certificate bytes are arbitrary, because the run has to stop at the hash
        // computation.
        HiddenTables.assertStopsAt(PublicProvider.class.getName(),
                () -> manager.addCertificate(new CertificateInfoWrapper(false), new byte[] {1, 2, 3}));
    }
}
