package pl.com.galmelix.certreport;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.LocalStoreManager;

/**
 * 002's key operations and local-store front: key generation goes to the certificate's provider,
 * the store front reads its settings files; both classes hide their string tables (the token
 * libraries matched, the settings file names), so each run stops while the class loads.
 */
class KeyProviderFinderTest {

    @Test
    void keyGenerationStopsAtTheHiddenTable() {
        // The static call initializes the class first, so the null arguments are never used.
        assertStopsAt(KeyProviderFinder.class.getName(),
                () -> KeyProviderFinder.createKeyOrRequest((KeyCertInfo) null, false, null));
    }

    @Test
    void localStoreFrontStopsAtTheHiddenTable() {
        // The settings file name is never looked at, because loading LocalStoreManager stops
        // first.
        assertStopsAt(LocalStoreManager.class.getName(), () -> LocalStoreManager.init("store.xml"));
    }
}
