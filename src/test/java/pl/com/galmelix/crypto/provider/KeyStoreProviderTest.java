package pl.com.galmelix.crypto.provider;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.provider.keystore.KeyStoreProvider;

/** The PKCS#12 store's test bench reads its file name from its string table, which is hidden. */
class KeyStoreProviderTest {

    @Test
    void testBenchStopsAtTheHiddenStringTable() {
        // The main gets no arguments; the stop comes as the class loads, before main's body runs.
        assertStopsAt(KeyStoreProvider.class.getName(), () -> KeyStoreProvider.main(new String[0]));
    }
}
