package pl.com.galmelix.crypto.pkcs;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/** 003's key operations (009's KeyOperations in another version): key generation stops where its table loads. */
class CertKeyManagerTest {

    @Test
    void keyGenerationStopsAtTheHiddenTable() {
        // The null arguments are never used: the static call loads CertKeyManager, where the stop
        // is expected.
        assertStopsAt(CertKeyManager.class.getName(),
                () -> CertKeyManager.createKeyOrRequest((KeyCertInfo) null, false, null));
    }
}
