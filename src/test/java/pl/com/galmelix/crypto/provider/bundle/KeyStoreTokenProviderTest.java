package pl.com.galmelix.crypto.provider.bundle;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/**
 * The key-store provider's test-bench main lists the certificates of a PKCS#12 file whose name, like
 * the provider's messages, stands in the string table it fills from an emptied literal: the run stops
 * when the provider loads.
 */
class KeyStoreTokenProviderTest {

    @Test
    void mainStopsAtTheHiddenFileName() {
        // No file argument is passed; the run stops as the class loads, before main's body runs.
        assertStopsAt(KeyStoreTokenProvider.class.getName(), () -> KeyStoreTokenProvider.main(new String[0]));
    }
}
